package datamatrix;

/**
 * Marks a symbol that is one part of a structured append sequence.
 */
final class SegmentHeader {
}
