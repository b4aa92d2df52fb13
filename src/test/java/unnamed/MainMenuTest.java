package unnamed;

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
		Phone.press("帮助");
		assertTrue(Phone.alert().contains("Maply能够连接GPS设备"));
		Phone.waitFor(MainMenu.class);
		Phone.press("关于");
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
		assertEquals(50, new Preferences().interval);
		assertEquals(60, new Preferences().timeout);
	}
}
