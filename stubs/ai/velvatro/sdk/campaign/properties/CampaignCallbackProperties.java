// Stand-in for the VelvaTro SDK's campaign create/destroy callback data.
package ai.velvatro.sdk.campaign.properties;

public class CampaignCallbackProperties {
    public String campaignUrl = "";

    public CampaignCallbackProperties setCampaignUrl(String campaignUrl) {
        this.campaignUrl = campaignUrl;
        return this;
    }
}
