// Stand-in for the VelvaTro SDK's share listener data (a page message).
package ai.velvatro.sdk.campaign.properties;

public class ListenerShareProperties {
    public String targetScheme = "";
    public String sharingText = "";
    public String noInstallPrompt = "";
    public String campaignId = "";
    public String shareLink = "";
    public String shareText = "";
    public String campaignTitle = "";
    public String campaignLang = "";
    public String campaignUrl = "";
    public String user = "";

    public ListenerShareProperties setTargetScheme(String targetScheme) {
        this.targetScheme = targetScheme;
        return this;
    }

    public ListenerShareProperties setSharingText(String sharingText) {
        this.sharingText = sharingText;
        return this;
    }

    public ListenerShareProperties setNoInstallPrompt(String noInstallPrompt) {
        this.noInstallPrompt = noInstallPrompt;
        return this;
    }

    public ListenerShareProperties setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return this;
    }

    public ListenerShareProperties setShareLink(String shareLink) {
        this.shareLink = shareLink;
        return this;
    }

    public ListenerShareProperties setShareText(String shareText) {
        this.shareText = shareText;
        return this;
    }

    public ListenerShareProperties setCampaignTitle(String campaignTitle) {
        this.campaignTitle = campaignTitle;
        return this;
    }

    public ListenerShareProperties setCampaignLang(String campaignLang) {
        this.campaignLang = campaignLang;
        return this;
    }

    public ListenerShareProperties setCampaignUrl(String campaignUrl) {
        this.campaignUrl = campaignUrl;
        return this;
    }

    public ListenerShareProperties setUser(String user) {
        this.user = user;
        return this;
    }
}
