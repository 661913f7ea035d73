/*
 * Pins three pure helpers in Utils: the request token computed by calculateAuth, the mapping from
 * server codes to StatusCode groups, and the platelet drop resource chosen by value. The token
 * test feeds a fixed time, nonce and JSON, so the result must equal one known string whichever
 * form the password arrives in.
 */
package it.dbinfo.iodono.Library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.dbinfo.iodono.Library.Models.StatusCode;
import it.dbinfo.iodono.R;

/** Rules the account jobs rest on: the request token, the status groups, the platelet drop thresholds. */
@RunWith(RobolectricTestRunner.class)
public class AuthRulesTest {

    @Test
    public void calculateAuthGivesTheKnownTokenFromPlainOrHashedPassword() throws Exception {
        // The JSON holds accented characters, so the token changes if the JSON is hashed with any
        // encoding other than the one the token is built from.
        String json = "{\"AssID\":\"ASS01\",\"Tessera\":\"100001\",\"Note\":\"perché così\"}";
        String nonce = "5f0c6a2e-9b1d-4c3a-8e7f-2a4b6c8d0e1f";
        // SHA-256 / Base64 of "doLogin:1700000000:<nonce>:::100001:<hash of pwd>:<hash of UTF-8 json>"
        String known = "gcRtWEGD4oEzAFDO5UrsxpqLB5j8XLfJg1NLfSg2qDk=";
        // The hash encryptPwd gives for this password is pinned too, so a change to password
        // hashing fails here first.
        assertEquals("nO9+uHTegWiHfdKZFI+FCHaHdhfjW+8mo54Dv+Q8NWw=", Utils.encryptPwd("Sangue2024"));
        assertEquals(known, Utils.calculateAuth(1700000000L, nonce, "doLogin", "", "", "100001", "Sangue2024", false, json));
        // With the flag true, the password is taken as already hashed; both calls must give the
        // same token, so a stored hashed password signs requests exactly like a typed one.
        assertEquals(known, Utils.calculateAuth(1700000000L, nonce, "doLogin", "", "", "100001",
                Utils.encryptPwd("Sangue2024"), true, json));
    }

    @Test
    public void decodeStatusCodeGroups() {
        // Each known code (100, 203, 301, 400, 404, 405, 501) maps to its own StatusCode value.
        assertEquals(StatusCode.NoError, Utils.decodeStatusCode(100));
        assertEquals(StatusCode.AuthError, Utils.decodeStatusCode(203));
        assertEquals(StatusCode.TesseraNonRegistrata, Utils.decodeStatusCode(301));
        assertEquals(StatusCode.UtenteGiaRegistrato, Utils.decodeStatusCode(400));
        assertEquals(StatusCode.CodFiscMancante, Utils.decodeStatusCode(404));
        assertEquals(StatusCode.PasswordErrata, Utils.decodeStatusCode(405));
        assertEquals(StatusCode.RegErrorNF, Utils.decodeStatusCode(501));
        // Codes outside the known ones, including zero, a negative and neighbours such as 101, 204
        // and 502, all decode to DecodingError.
        for (int unknown : new int[]{0, -100, 101, 204, 305, 411, 502})
            assertEquals("code " + unknown, StatusCode.DecodingError, Utils.decodeStatusCode(unknown));
    }

    @Test
    public void plateletDropThresholds() {
        // Pairs each boundary value with the one just below it: 100 gives gocciapl100, 99 and 75
        // give gocciapl75, 74 and 50 give gocciapl50, 49 and 25 give gocciapl25, and 24 and -1
        // give gocciapl0.
        int[] val = {100, 99, 75, 74, 50, 49, 25, 24, -1};
        int[] drop = {R.drawable.gocciapl100, R.drawable.gocciapl75, R.drawable.gocciapl75, R.drawable.gocciapl50,
                R.drawable.gocciapl50, R.drawable.gocciapl25, R.drawable.gocciapl25, R.drawable.gocciapl0, R.drawable.gocciapl0};
        for (int k = 0; k < val.length; k++) assertEquals("value " + val[k], drop[k], Utils.valToGocciaPL(val[k]));
    }
}
