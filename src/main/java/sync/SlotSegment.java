/*
 * A D_2 subclass that holds an atomic array of slots. Its length and r() both come from
 * SlotSegments.segmentSize(). s cancels slot i by storing the cancelled marker there and then
 * calls t().
 */
package sync;

import W3.D_2;
import W3.G_2;

import java.util.concurrent.atomic.AtomicReferenceArray;

import app.coroutines.j_2;

final class SlotSegment extends D_2<SlotSegment> {

    private final AtomicReferenceArray slots;

    public SlotSegment(long id, SlotSegment prev, int pointers) {
        super(id, prev, pointers);
        this.slots = new AtomicReferenceArray(SlotSegments.segmentSize());
    }

    public final AtomicReferenceArray getSlots() {
        return this.slots;
    }

    @Override // W3.D_2
    public int r() {
        return SlotSegments.segmentSize();
    }

    @Override // W3.D_2
    public void s(int i, Throwable cause, j_2 context) {
        G_2 marker;
        marker = SlotSegments.cancelledMarker();
        getSlots().set(i, marker);
        t();
    }

    @Override
    public String toString() {
        long segmentId = this.i;
        int hash = hashCode();
        StringBuilder sb = new StringBuilder();
        sb.append("SemaphoreSegment[id=" + segmentId + ", hashCode=" + hash + "]");
        return sb.toString();
    }
}
