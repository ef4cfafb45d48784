// The start command's host: Robolectric stands in for the device. It starts the server stand-in,
// puts the device near the seeded posts, launches MainActivity through DemoApplication as Android
// would, waits for the nearby list and prints what the screen shows.
package appserver;

import android.view.View;
import android.widget.ListView;

import com.veltalia.km.AppCase;
import com.veltalia.km.R;

import org.junit.Test;

public class StartApp extends AppCase {

	@Test
	public void start() {
		launch();
		System.out.println("== 菜单");
		String[] items = { "三公里", "账号登陆", "我的收藏", "联系我们", "软件版本 V1.3.5", "产品编辑", "我的消息" };
		for (String item : items) {
			View v = find(activity.findViewById(android.R.id.content), item);
			System.out.println(item + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		}
		System.out.println("== 三公里");
		ListView list = view(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.tvName) != null) {
				System.out.println(text(row, R.id.tvDistance) + "  " + text(row, R.id.tvName) + "  "
						+ text(row, R.id.tvProfile));
			}
		}
	}
}
