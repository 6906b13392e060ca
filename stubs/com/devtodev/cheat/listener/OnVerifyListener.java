// Stand-in for devtodev's payment verification callback.
package com.devtodev.cheat.listener;

import com.devtodev.cheat.consts.VerifyStatus;

public interface OnVerifyListener {
    void onVerify(VerifyStatus status);
}
