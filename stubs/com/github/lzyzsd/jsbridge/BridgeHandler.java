// Stand-in for the JsBridge library (the tree's variant of it is served by no registry): a handler that JS calls by name.
package com.github.lzyzsd.jsbridge;

import android.content.Context;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function, Context context);
}
