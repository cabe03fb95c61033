package util;

/**
 * A plain open/closed flag with a name for {@link #toString()}.
 */
public final class NamedLatch {

    private final String name;
    private volatile boolean open;

    public NamedLatch(String name, boolean open) {
        this.name = name;
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public String toString() {
        return name + (open ? "[open]" : "[closed]");
    }
}
