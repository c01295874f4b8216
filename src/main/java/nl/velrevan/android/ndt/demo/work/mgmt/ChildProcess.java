package nl.velrevan.android.ndt.demo.work.mgmt;

/** A process started for a piece of work. */
public class ChildProcess {
}
