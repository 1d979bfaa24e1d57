package ac.soundboard;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	public static String rows(MainActivity activity)
	{
		ListView list = activity.listView;
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			names.append(((TextView) row.findViewById(R.id.listName)).getText()).append(';');
		}
		return names.toString();
	}
	
	@Test
	public void startListsStoredBoardsByName() throws Exception
	{
		Boards.store("Zebra", 1, null, "z");
		Boards.store("Animals", 1, null, "a");
		MainActivity activity = Boards.main(null).get();
		assertEquals("Animals;Zebra;", rows(activity));
	}
}
