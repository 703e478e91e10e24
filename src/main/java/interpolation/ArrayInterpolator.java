/*
 * Turns an input fraction into a value by linear interpolation over evenly spaced sample values
 * given by a subclass.
 */
package interpolation;

import android.view.animation.Interpolator;

abstract class ArrayInterpolator implements Interpolator {
	private final float[] values;
	private final float step;

	protected ArrayInterpolator(float[] values) {
		this.values = values;
		this.step = 1.f / (values.length - 1);
	}

	/** {@inheritDoc} */
	@Override
	public float getInterpolation(float input) {
		if (input >= 1) {
			return 1f;
		}
		if (input <= 0) {
			return 0f;
		}
		// With 5 values and input 0.6, position is 2 and weight 0.4; capping at length minus 2
		// keeps position plus 1 in range.
		int position = Math.min((int) ((values.length - 1) * input), values.length - 2);
		float quantized = position * step;
		float diff = input - quantized;
		float weight = diff / step;
		return values[position] + weight * (values[position + 1] - values[position]);
	}
}
