/*
 * Holds mutable transfer progress: phase, message, byte counts, percent, status, error and result
 * code, set by callers through setters. reset clears the progress fields but keeps status, error,
 * finished and paused. fail and markIdle call reset first, then set status 2 with the error or
 * status 0. advanceBytes adds to the transferred count, recomputes the percent and then blocks the
 * calling thread while paused is true.
 */
package app.progress;

public class ProgressTracker {

    private int resultCode;

    private int phase;
    private String message;
    private long totalBytes;
    private long transferredBytes;
    private int percent;
    private int status;
    private Throwable error;
    private boolean finished;

    public ProgressTracker() {
        reset();
        percent = 0;
    }

    public void fail(Throwable err) {
        reset();
        status = 2;
        error = err;
    }

    public void markIdle() {
        reset();

        status = 0;
    }


    public boolean isFinished(){
        return finished;
    }




    public void reset(){
        // -1 means no result code has been set since the last reset.
        resultCode = -1;
        phase = 0;
        message = null;
        totalBytes = 0;
        transferredBytes = 0;
        percent = 0;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void setTotalBytes(long total) {
        this.totalBytes = total;
    }


    private boolean paused;



    public void advanceBytes(long delta) {

        transferredBytes += delta;

        // The percent updates only once a positive total is set. For example, 750 of 2,000 bytes
        // gives 37, and an overshoot is capped at 100.
        if(totalBytes > 0){
            percent = (int) (transferredBytes * 100 / totalBytes);
            if (percent > 100) percent = 100;
        }

        // wait while paused
        while(paused){
            // Polls every 150 ms and swallows interrupts, so the loop ends only when paused
            // becomes false.
            try {
                Thread.sleep(150);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
