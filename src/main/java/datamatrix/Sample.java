package datamatrix;

/**
 * Pairs a sampled value with its index.
 */
final class Sample {
    double value;
    int index;
}
