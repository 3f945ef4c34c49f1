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

        public String getCampaignId() { return campaignId; }
        public String getTitle() { return title; }
        public Object getStart() { return start; }
        public Object getEnd() { return end; }
        public Object getStatus() { return status; }
    }

    public static class FromUser {
        public String userId = "";
        public String inviteCode = "";

        public String getUserId() { return userId; }
        public String getInviteCode() { return inviteCode; }
    }

    public String linkHashId = "";
    public String blackbox = "";
    public String deviceStatus = "";
    public Map<String, String> linkData = new HashMap<>();
    public CampaignData campaignData = new CampaignData();
    public FromUser fromUser = new FromUser();

    public String getLinkHashId() { return linkHashId; }
    public String getBlackbox() { return blackbox; }
    public String getDeviceStatus() { return deviceStatus; }
    public Map<String, String> getLinkData() { return linkData; }
    public CampaignData getCampaignData() { return campaignData; }
    public FromUser getFromUser() { return fromUser; }
}
