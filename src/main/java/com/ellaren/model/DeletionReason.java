/*
 * Builds a fixed catalogue of deletion reasons in the shared static map reasonsById, keyed by the
 * integers 1 to 13, where each entry keeps its reason id and the Android string resource for its
 * text. Callers must run the no-arg constructor before reading the map, because until then
 * reasonsById is null; each later run replaces it with a fresh map holding the same entries.
 */
package com.ellaren.model;

import com.solucoes.clean.R;

import java.util.HashMap;
import java.util.Map;

public class DeletionReason {
    private int reasonId;
    private int textResId;
    /**
     * Static and public, so one map is shared by every instance and is swapped for a new one
     * whenever the no-arg constructor runs.
     */
    public static Map<Integer, DeletionReason> reasonsById;

    public DeletionReason () {
        reasonsById = new HashMap<>();

        // Each map key equals the id passed to its entry, so reasonsById.get(5).getReasonId()
        // returns 5.
        reasonsById.put(1, new DeletionReason(1, "CAMERA_DELETION_REASON_0", 14, 0, "", R.string
            .CAMERA_DELETION_REASON_0));

        reasonsById.put(2, new DeletionReason(2, "CAMERA_DELETION_REASON_1", 1, 0, "", R.string
            .CAMERA_DELETION_REASON_1));
        reasonsById.put(3, new DeletionReason(3, "CAMERA_DELETION_REASON_8", 10, 0, "", R.string
            .CAMERA_DELETION_REASON_8));
        reasonsById.put(4, new DeletionReason(4, "CAMERA_DELETION_REASON_9", 11, 0, "", R.string
            .CAMERA_DELETION_REASON_9));
        reasonsById.put(5, new DeletionReason(5, "CAMERA_DELETION_REASON_10", 12, 0, "", R.string
            .CAMERA_DELETION_REASON_10));
        reasonsById.put(6, new DeletionReason(6, "CAMERA_DELETION_REASON_11", 13, 0, "", R.string
            .CAMERA_DELETION_REASON_11));

        // Two ids can share one text: entries 1 and 7 both point at
        // R.string.CAMERA_DELETION_REASON_0.
        reasonsById.put(7, new DeletionReason(7, "CAMERA_DELETION_REASON_0", 9, 2, "CAMERA_DELETION_REASON_1", R
            .string.CAMERA_DELETION_REASON_0));

        reasonsById.put(8, new DeletionReason(8, "CAMERA_DELETION_REASON_2", 8, 2, "CAMERA_DELETION_REASON_1", R
            .string.CAMERA_DELETION_REASON_2));
        reasonsById.put(9, new DeletionReason(9, "CAMERA_DELETION_REASON_3", 3, 2, "CAMERA_DELETION_REASON_1", R
            .string.CAMERA_DELETION_REASON_3));
        reasonsById.put(10, new DeletionReason(10, "CAMERA_DELETION_REASON_4", 4, 2, "CAMERA_DELETION_REASON_1", R
            .string.CAMERA_DELETION_REASON_4));
        reasonsById.put(11, new DeletionReason(11, "CAMERA_DELETION_REASON_5", 5, 2, "CAMERA_DELETION_REASON_1", R
            .string.CAMERA_DELETION_REASON_5));
        reasonsById.put(12, new DeletionReason(12, "CAMERA_DELETION_REASON_6", 6, 2, "CAMERA_DELETION_REASON_1", R
            .string.CAMERA_DELETION_REASON_6));
        reasonsById.put(13, new DeletionReason(13, "CAMERA_DELETION_REASON_7", 7, 2, "CAMERA_DELETION_REASON_1", R
            .string.CAMERA_DELETION_REASON_7));
    }

    /**
     * getReasonId and getTextResId return the id and textResId passed here.
     */
    public DeletionReason(int id, String label, int optionId, int groupId, String titleGroup, int textResId) {
        this.reasonId = id;
        this.textResId = textResId;
    }

    public int getReasonId() {
        return reasonId;
    }

    public int getTextResId() {
        return textResId;
    }
}
