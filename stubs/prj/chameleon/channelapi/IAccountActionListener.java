/* Stand-in for the channel SDK's listener of actions taken in the channel's own account UI. */
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IAccountActionListener {
  void preAccountSwitch();

  void afterAccountSwitch(int code, JSONObject result);

  void onAccountLogout();

  void onGuestBind(JSONObject result);
}
