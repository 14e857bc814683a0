/*
 * An ImageView that shows the star drawable and starts its animation resource as soon as it is
 * built in code. It has only a Context constructor, so it cannot be inflated from XML.
 */
package cn.jalmetia.mcity.widget;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.jalmetia.mcity.R;

public class TwinkleStar extends ImageView {
	private Context context;

	public TwinkleStar(Context context) {

		super(context);
		this.context = context;
		// Runs during construction, before the view is attached or measured.
		startTwinkle();
	}

	private void startTwinkle() {
		setImageDrawable(getResources().getDrawable(
				R.drawable.shinning_star));
		Animation operatingAnim = AnimationUtils.loadAnimation(context,
				R.anim.shinning_star);
		this.startAnimation(operatingAnim);

	}
}
