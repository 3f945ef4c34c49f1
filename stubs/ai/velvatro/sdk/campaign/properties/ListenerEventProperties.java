// Stand-in for the VelvaTro SDK's event listener data (a page message).
package ai.velvatro.sdk.campaign.properties;

public class ListenerEventProperties {
    public String arguments = "";
    public String campaignId = "";
    public String campaignTitle = "";
    public String campaignLang = "";
    public String user = "";
    public String scheme = "";
    public String campaignUrl = "";
    public String additionalParam = "";

    public ListenerEventProperties setArguments(String arguments) {
        this.arguments = arguments;
        return this;
    }

    public ListenerEventProperties setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return this;
    }

    public ListenerEventProperties setCampaignTitle(String campaignTitle) {
        this.campaignTitle = campaignTitle;
        return this;
    }

    public ListenerEventProperties setCampaignLang(String campaignLang) {
        this.campaignLang = campaignLang;
        return this;
    }

    public ListenerEventProperties setUser(String user) {
        this.user = user;
        return this;
    }

    public ListenerEventProperties setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public ListenerEventProperties setCampaignUrl(String campaignUrl) {
        this.campaignUrl = campaignUrl;
        return this;
    }

    public ListenerEventProperties setAdditionalParam(String additionalParam) {
        this.additionalParam = additionalParam;
        return this;
    }
}
