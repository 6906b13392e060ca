// Stand-in for devtodev's payment verification status.
package com.devtodev.cheat.consts;

public enum VerifyStatus {
    Valid,
    Invalid
}
