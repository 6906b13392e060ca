// Stand-in for devtodev's payment check: verifies the receipt's SHA1withRSA signature against the base64 X.509 public key.
package com.devtodev.cheat;

import com.devtodev.cheat.consts.VerifyStatus;
import com.devtodev.cheat.listener.OnVerifyListener;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class DevToDevCheat {
    public static void verifyPayment(String receipt, String signature, String publicKey, OnVerifyListener listener) {
        boolean valid;
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            sig.update(receipt.getBytes(StandardCharsets.UTF_8));
            valid = sig.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            valid = false;
        }
        listener.onVerify(valid ? VerifyStatus.Valid : VerifyStatus.Invalid);
    }
}
