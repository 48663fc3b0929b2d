/*
 * Declares one permission name string, prefixed with the app's package name.
 */
package jp.talbeto.and.cljj;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE_MSG="jp.talbeto.and.cljj.live.permission.RECEIVE_MSG";
  }
}
