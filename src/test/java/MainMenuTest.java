/*
 * Works the emulated MIDlet's main menu: the help and about notices, the options form, and
 * starting a search without a Bluetooth stack. Phone.alert reads and dismisses each notice, and
 * then the test waits for MainMenu again. A fresh Preferences shows what was stored, while
 * MaplyMidlet.getPreferences() is the copy the screens read.
 */
import unnamed.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.Test;

import Maply.MaplyMidlet;

public class MainMenuTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void helpAndAboutShowTheirNoticeAndReturn() throws Exception {
		Phone.choose("帮助");
		assertTrue(Phone.alert().contains("Maply能够连接GPS设备"));
		Phone.waitFor(MainMenu.class);
		Phone.choose("关于");
		assertEquals("2008 www.tracksite.example\n", Phone.alert());
		Phone.waitFor(MainMenu.class);
	}

	@Test
	public void optionsSavesDistanceAndTime() throws Exception {
		Phone.press("选项");
		OptionsForm form = Phone.waitFor(OptionsForm.class);
		((ChoiceGroup) form.get(0)).setSelectedIndex(3, true);
		((ChoiceGroup) form.get(1)).setSelectedIndex(4, true);
		Phone.press("确认");
		Phone.waitFor(MainMenu.class);
		// Index 3 of the first list stores 50 and index 4 of the second stores 60.
		assertEquals(50, new Preferences().minDistance);
		assertEquals(60, new Preferences().minTime);

		// stored values that are not in the lists select the nearest entry, the first on a tie
		MaplyMidlet.getPreferences().minDistance = 35;
		// 35 lies 15 from both 20 and 50, so the tie picks the first entry, 20. 200 has no exact
		// entry, so the nearest is expected.
		MaplyMidlet.getPreferences().minTime = 200;
		Phone.press("选项");
		form = Phone.waitFor(OptionsForm.class);
		assertEquals("20米", ((ChoiceGroup) form.get(0)).getString(((ChoiceGroup) form.get(0)).getSelectedIndex()));
		assertEquals("2分", ((ChoiceGroup) form.get(1)).getString(((ChoiceGroup) form.get(1)).getSelectedIndex()));
		// Cancel returns without storing the form, so the values set above stay in memory.
		Phone.press("取消");
		Phone.waitFor(MainMenu.class);
	}

	@Test
	public void searchWithNoBluetoothStackSaysSoAndReturns() throws Exception {
		// With a user, today's date and setupDone at 0, pressing 开始 is expected to go on to the
		// Bluetooth start rather than the login form.
		MaplyMidlet.getPreferences().userName = "demo";
		MaplyMidlet.getPreferences().date = MaplyMidlet.getDateStr(1);
		MaplyMidlet.getPreferences().setupDone = 0;
		Phone.press("开始");
		assertTrue(Phone.alert().startsWith("蓝牙无法启动"));
		Phone.waitFor(MainMenu.class);
	}
}
