// Stand-in for the VelvaTro SDK's event response: the link and campaign data an event callback receives.
package ai.velvatro.sdk.request.response;

import java.util.HashMap;
import java.util.Map;

public class EventResponse {
    public static class CampaignData {
        public String campaignId = "";
        public String title = "";
        public Object start = "";
        public Object end = "";
        public Object status = "";
    }

    public static class FromUser {
        public String userId = "";
        public String inviteCode = "";
    }

    public String linkHashId = "";
    public String blackbox = "";
    public String deviceStatus = "";
    public Map<String, String> linkData = new HashMap<>();
    public CampaignData campaignData = new CampaignData();
    public FromUser fromUser = new FromUser();
}
