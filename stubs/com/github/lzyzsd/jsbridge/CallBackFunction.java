// Stand-in for the JsBridge library (the tree's variant of it is served by no registry): the answer to a JS call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
