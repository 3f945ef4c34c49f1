// Stand-in for the VelvaTro SDK's point listener data.
package ai.velvatro.sdk.campaign.properties;

public class ListenerPointProperties {
    public String campaignTitle = "";
    public String campaignLang = "";
    public String campaignUrl = "";
    public String user = "";
    public String position = "";
}
