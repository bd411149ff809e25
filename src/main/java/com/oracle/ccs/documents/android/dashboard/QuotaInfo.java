/*
 * Holds a storage quota split into non-trash use, trash and free space, plus derived totals and
 * percentages of the quota. Each constructor except the no-argument one, and both updateValues and
 * resetTrash, end in calculatePercentages, so after those calls the derived fields match the four
 * stored values. toLongArray and the array constructor round-trip those four values in the same
 * order.
 */
package com.oracle.ccs.documents.android.dashboard;

public class QuotaInfo {

    long totalQuota;
    long nonTrashUsedSpace;
    long trashSpace;
    long totalUsedSpace;
    long freeSpace;
    float freeSpacePercent;
    float trashSpacePercent;
    float nonTrashUsedSpacePercent;
    float totalUsedSpacePercent;

    public QuotaInfo() {

    }

    public QuotaInfo(long totalQuota, long totalUsedSpace, long trashSpace) {
        // Example: quota 100, used 60, trash 10 gives non-trash 50 and free 40, hence 40% free,
        // 10% trash, 50% non-trash and 60% total used.
        updateValues(totalQuota, totalUsedSpace - trashSpace, trashSpace, totalQuota - totalUsedSpace);
    }

    /**
     * Create QuotaInfo from an array of 4 long values: totalQuota, nonTrashUsedSpace, trashSpace and freeSpace
     * @param values
     */
    public QuotaInfo(long[] values) {
        updateValues(values[0], values[1], values[2], values[3]);
    }

    /**
     * Moves all trash into free space; non-trash use is unchanged, so the recomputed total used
     * drops by the old trash amount.
     */
    public void resetTrash() {
        freeSpace = freeSpace + trashSpace;
        trashSpace = 0L;
        calculatePercentages();
    }

    public void updateValues(long totalQuota, long nonTrashUsedSpace, long trashSpace, long freeSpace) {
        this.totalQuota = totalQuota;
        this.nonTrashUsedSpace = nonTrashUsedSpace;
        this.trashSpace = trashSpace;
        this.freeSpace = freeSpace;
        calculatePercentages();
    }

    public long[] toLongArray() {
        return new long[] {totalQuota, nonTrashUsedSpace, trashSpace, freeSpace};
    }

    public void calculatePercentages() {
        totalUsedSpace = nonTrashUsedSpace + trashSpace;
        // A quota of zero or less sets every percentage to 0 instead of dividing by it.
        freeSpacePercent = totalQuota > 0 ? (float) freeSpace / (float) totalQuota * 100 : 0;
        trashSpacePercent = totalQuota > 0 ? (float) trashSpace / (float) totalQuota * 100 : 0;
        nonTrashUsedSpacePercent = totalQuota > 0 ? (float) nonTrashUsedSpace / (float) totalQuota * 100 : 0;
        totalUsedSpacePercent =  totalQuota > 0 ? (float) totalUsedSpace / (float) totalQuota * 100 : 0;
    }

    public boolean hasSameValues(QuotaInfo info) {
        return
                this.totalQuota == info.totalQuota &&
                this.nonTrashUsedSpace == info.nonTrashUsedSpace &&
                this.trashSpace == info.trashSpace &&
                this.freeSpace == info.freeSpace;
    }
}
