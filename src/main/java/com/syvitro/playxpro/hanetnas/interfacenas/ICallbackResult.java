package com.syvitro.playxpro.hanetnas.interfacenas;

public interface ICallbackResult {
    // The result's type depends on the caller: a Boolean, a String or a result object.
    void onAction(Object result);
}
