package com.elnorix.standin;

/** The stand-in backend's answers for forced update and hot fix. */
class UpdateRoutes {
    static void install() {
    }
}
