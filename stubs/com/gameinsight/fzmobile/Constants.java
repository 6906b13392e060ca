// Funzay SDK stand-in (Game Insight): the overlay's page names.
package com.gameinsight.fzmobile;

public class Constants {
    public enum Location { PAGE_EMPTY }
}
