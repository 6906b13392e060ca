// Funzay SDK stand-in (Game Insight): the player data an observer may give the overlay.
package com.gameinsight.fzmobile.common;

public class PlayerInfo {
}
