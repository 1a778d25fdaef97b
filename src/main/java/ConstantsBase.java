/**
 * Constants shared by the Network Connect classes; NC reads none of them.
 */
public interface ConstantsBase {
}
