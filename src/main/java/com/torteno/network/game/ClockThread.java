package com.torteno.network.game;

/**
 * Ticks owner about every 99ms until owner.clockThread no longer refers to this thread.
 */
strictfp class ClockThread extends Thread {

    final GameLoop owner;

    ClockThread(GameLoop owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        long next = System.currentTimeMillis();
        Thread self = Thread.currentThread();
        while (owner.clockThread == self) {

            //sleep until time = next
            long curr = System.currentTimeMillis();
            if (curr < next) {
                try {Thread.sleep(next - curr);} catch (InterruptedException ignored) {}
            }

            //schedule the next tick 99ms later
            next += 99;

            //run one tick of the owner
            owner.tick();
        }
    }
}
