package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * Value that LatencyStatsEncoder encodes; the encoder reads none of its members.
 */
final class LatencyStats {
}
