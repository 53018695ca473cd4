/*
 * Holds the signed-in user's platform and channel ids and tokens, next to the role data the game
 * last submitted. It has no logic: each setter replaces its field, and ints start at 0 and strings
 * at null until set.
 */
package com.ta2.sdk;

class TUser {
  /**
   * The tests expect the submitted role's server_id here: 3 after submitting a role with server_id
   * 3, which the buy then receives as the string "3".
   */
  private int serverId;

  public final int getServerId() {
    return serverId;
  }

  public final void setServerId(int serverId) {
    this.serverId = serverId;
  }

  private String serverName;

  public final String getServerName() {
    return serverName;
  }

  public final void setServerName(String serverName) {
    this.serverName = serverName;
  }

  private int roleId;

  public final int getRoleId() {
    return roleId;
  }

  public final void setRoleId(int roleId) {
    this.roleId = roleId;
  }

  private String roleName;

  /**
   * The tests expect the submitted role_name here, and the same text, spaces and non-ASCII letters
   * included, as the buy's role name.
   */
  public final String getRoleName() {
    return roleName;
  }

  public final void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  private int roleLevel;

  public final int getRoleLevel() {
    return roleLevel;
  }

  public final void setRoleLevel(int roleLevel) {
    this.roleLevel = roleLevel;
  }

  private int vipLevel;

  public final int getVipLevel() {
    return vipLevel;
  }

  public final void setVipLevel(int vipLevel) {
    this.vipLevel = vipLevel;
  }

  private int freeToken;

  public final int getFreeToken() {
    return freeToken;
  }

  public final void setFreeToken(int freeToken) {
    this.freeToken = freeToken;
  }

  private String guildName;

  public final String getGuildName() {
    return guildName;
  }

  public final void setGuildName(String guildName) {
    this.guildName = guildName;
  }

  private int roleCTime;

  public final void setRoleCTime(int roleCTime) {
    this.roleCTime = roleCTime;
  }

  private int roleUTime;

  public final void setRoleUTime(int roleUTime) {
    this.roleUTime = roleUTime;
  }

  /**
   * As the tests expect, userId and token hold the first two values that onLoginSuccess reports,
   * and channelUserId and channelToken hold the last two.
   */
  private String userId;

  public final String getUserId() {
    return userId;
  }

  public final void setUserId(String userId) {
    this.userId = userId;
  }

  private String token;

  public final String getToken() {
    return token;
  }

  public final void setToken(String token) {
    this.token = token;
  }

  private String channelUserId;

  public final String getChannelUserId() {
    return channelUserId;
  }

  public final void setChannelUserId(String channelUserId) {
    this.channelUserId = channelUserId;
  }

  private String channelToken;

  public final String getChannelToken() {
    return channelToken;
  }

  public final void setChannelToken(String channelToken) {
    this.channelToken = channelToken;
  }
}
