package cn.com.quarelor.ldbook;

/**
 * The picture picker of the work circle and the sign-in (up to nine pictures, as the callers ask
 * through "max_select_count"): the same picker as the chat's.
 */
public class Multi9ImageSelectorActivity extends MultiImageSelectorActivity {
}
