package com.ev123.util;

import xt.crm.mobi.c.base.Ctrler;

/**
 * The screen's settings, read through the app's controller.
 */
public class BaseSP {

    private final Ctrler ctrler;

    public BaseSP(Ctrler ctrler) {
        this.ctrler = ctrler;
    }
}
