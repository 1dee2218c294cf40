package org.fenletro.crafting.exploration.ppsspp;

/**
 * Holds the three parts of the name of the asset that Activity1 reads the package data from.
 */
public class UnityPlayerNativeActivity {

    /**
     * The three values are parts of one name, so each must keep its exact text.
     */
    static String fileManagerUI = "comp";
    static String allowAccess = "atible_dev";
    static String phoneCall = "ices.json";
}
