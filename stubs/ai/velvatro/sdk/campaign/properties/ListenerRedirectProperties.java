// Stand-in for the VelvaTro SDK's redirect listener data with its reward.
package ai.velvatro.sdk.campaign.properties;

import java.util.Map;

public class ListenerRedirectProperties {
    public String campaignId = "";
    public String campaignTitle = "";
    public String campaignLang = "";
    public String campaignUrl = "";
    public String user = "";
    public String type = "";
    public String appUrl = "";
    public RewardInfo rewardInfo;

    public static class RewardInfo {
        public String title;
        public Map<String, String> kvData;

        public String geTitle() {
            return title;
        }
    }
}
