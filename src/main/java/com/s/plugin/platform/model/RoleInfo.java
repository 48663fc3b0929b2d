/*
 * Filled by PlatformBase; every field but roleVipLevel goes into the createorder params.
 */
package com.s.plugin.platform.model;

/**The game's current role.*/
public class RoleInfo {
	public String roleId;
	public String roleName;
	public int roleLevel;
	public int roleVipLevel;
	public String zoneId;
	public String zoneName;
}
