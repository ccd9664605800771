package com.elnorix.standin;

/** The stand-in backend's answers for the floating menu and the red packet. */
class FloatRoutes {
    static void install() {
    }
}
