package mao.common.path;

import java.io.Serializable;

/**
 * Case Sensitivity indicates whether names should be considered equal when case differs.
 * All comparison methods of this class provide <b>natural</b> behaviour.
 */
public enum CaseSensitivity implements Serializable {
    
    /**
     * Compares names case-sensitively.
     */
    SENSITIVE("Sensitive", true),
    
    /**
     * Compares names case-insensitively.
     */
    INSENSITIVE("Insensitive", false),
    
    /**
     * Compares names case-insensitively.
     */
    SYSTEM("System", false);
    
    /**
     * The description of the operation. This is used by the toString() method.
     */
    private final String name;
    
    /**
     * True if the comparison is case-sensitive.
     */
    private final transient boolean sensitive;
    
    /**
     * Private constructor.
     * @param name the name
     * @param sensitive whether the comparison is case-sensitive
     */
    CaseSensitivity(String name, boolean sensitive) {
        this.name = name;
        this.sensitive = sensitive;
    }
    
    /**
     * Non-sensitive constants, SYSTEM included, lowercase both names before the natural compare;
     * neither name may be null.
     */
    public final int compare(String str1, String str2) {
        if (sensitive) {
            return FileNames.compareNatural(str1, str2);
        }
        return FileNames.compareNatural(str1.toLowerCase(), str2.toLowerCase());
    }
    
    /**
     * Gets a string describing the sensitivity.
     * @return a string describing the sensitivity
     */
    @Override
    public final String toString() {
        // Returns the display name given to the constant, not the constant name.
        return name;
    }
}
