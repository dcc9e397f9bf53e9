/*
 * Runnable that ends the whole process with exit status 1.
 */
package com.htc.sense.ime;

class HTCIMEServiceExitRunnable implements Runnable {


    final HTCIMEService service ;
    HTCIMEServiceExitRunnable(HTCIMEService s) {
        service = s ;

    }

    public void run() {
        System.exit(1);
    }
}
