/*
 * Hosts IntroTriggersFragment in a full-screen FrameLayout built in code, with no layout file.
 */
package ir.sellario.cryptowake2.main;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.callbacks.IntroTriggersFragment;

public class	Wizard_UnlockTrigger_Act extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Source inits
		FrameLayout fl = new FrameLayout(this);
		// The container needs a fixed id so a fragment restored after recreation is put back into
		// the same frame.
		int frameId = 10101010;
		fl.setId(frameId);
		setContentView(fl, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, and adding again would stack a second copy.
		if (savedInstanceState == null) {

			IntroTriggersFragment frag = new IntroTriggersFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(frameId, frag);
			ft.commit();

		}
	}
}
