/**
 * Version information of Network Connect; NC reads none of it.
 */
public interface VersionInfo {
}
