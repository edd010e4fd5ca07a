package feeds;

import androidx.fragment.app.Fragment;

/** Page two of the feeds pager (Feeds_Fragment_Activity), which instantiates it by name. */
public class FeedsPageTwo extends Fragment {
}
