package app.accessibility;

/**
 * These are abstract marker types with no members. Every kind extends SpanKindA directly.
 */
public interface SpanTypes {

  /** Base of the nested marker classes, none of which carries data. */
  abstract class SpanKindA {}

  abstract class SpanKindC extends SpanKindA {}

  abstract class SpanKindB extends SpanKindA {}

  abstract class SpanKindE extends SpanKindA {}

  abstract class SpanKindF extends SpanKindA {}

  abstract class SpanKindH extends SpanKindA {}

  abstract class SpanKindG extends SpanKindA {}

  abstract class SpanKindD extends SpanKindA {}
}
