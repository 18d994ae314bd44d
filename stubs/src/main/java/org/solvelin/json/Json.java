/* Stand-in for the solveLin desktop host's JSON helper, over the javax.json implementation. */
package org.solvelin.json;

import java.io.InputStream;

import javax.json.JsonObject;

public class Json {

    public static JsonObject createObject(InputStream in) {
        return javax.json.Json.createReader(in).readObject();
    }
}
