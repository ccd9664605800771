package com.elnorix.standin;

/** The stand-in backend's answers for role upload, pay, cashier, action log and the channel's login. */
class PayRoutes {
    static void install() {
    }
}
