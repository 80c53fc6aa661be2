/*
 * Applies the app's fixed text styles to TextViews. Each public Apply method sets a typeface, a
 * size in density-independent pixels and a color/shadow pair, taken from a set of private helpers.
 * Most screens come in pairs of a normal style and a playing, selected or present style; the
 * second one usually keeps the size and switches to a glowing color. The class holds no state, so
 * its methods can be called in any order and again on views that are reused.
 */
package jp.co.velbemex.android.DvbTUsb.skin;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

public final class CustomStyleManager {

	/**
	 * ---------------------------------------------------------------------------------------------
	 * Global Font Properties
	 */
	private static void StyleBaseFont(TextView viewToManage)  { viewToManage.setTypeface(Typeface.DEFAULT); }
	/**
	 * Replaces the typeface, so calling StyleBaseFont first has no lasting effect.
	 */
	private static void StyleBaseFontBold(TextView viewToManage)  { viewToManage.setTypeface(Typeface.DEFAULT_BOLD); }

	/**
	 * The DIP unit scales the size with screen density rather than raw pixels.
	 */
	private static void setFontSizeInDP(TextView viewToManage, int inDP) { viewToManage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, inDP); }

	/**
	 * A zero-radius transparent shadow clears any glow left by an earlier style, so a recycled
	 * view that goes from playing back to normal loses it.
	 */
	private static void setFontColor_Text01(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#5A5A5A")); viewToManage.setShadowLayer(0, 0, 0, Color.TRANSPARENT); }
	private static void setFontColor_Text02(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#D2D6DB")); viewToManage.setShadowLayer(0, 0, 0, Color.TRANSPARENT); }
	private static void setFontColor_Text03(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#607EAC")); viewToManage.setShadowLayer(0, 0, 0, Color.TRANSPARENT); }
	private static void setFontColor_Text04(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#9EAFC8")); viewToManage.setShadowLayer(0, 0, 0, Color.TRANSPARENT); }
	private static void setFontColor_Text05(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#DCDCDC")); viewToManage.setShadowLayer(0, 0, 0, Color.TRANSPARENT); }
	private static void setFontColor_Text06(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#646464")); viewToManage.setShadowLayer(0, 0, 0, Color.TRANSPARENT); }
	/**
	 * Text07 and Text08 add a 3.5 radius, zero-offset shadow in a translucent pale color, which
	 * gives the text a glow; Text07's shadow is more opaque than Text08's.
	 */
	private static void setFontColor_Text07(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#FDF7C4")); viewToManage.setShadowLayer(3.5f, 0, 0, 0xA0FDF5A2); }
	private static void setFontColor_Text08(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#929292")); viewToManage.setShadowLayer(3.5f, 0, 0, 0x80FDF5A2); }
	private static void setFontColor_Text09(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#787878")); viewToManage.setShadowLayer(0, 0, 0, Color.TRANSPARENT); }
	/**
	 * Text10, Text13 and Text15 give the text a black shadow, so it stands out on varied
	 * backgrounds.
	 */
	private static void setFontColor_Text10(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#A6A6A6")); viewToManage.setShadowLayer(3.5f, 0, 0, Color.BLACK); }
	private static void setFontColor_Text11(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#858585")); viewToManage.setShadowLayer(0, 0, 0, Color.TRANSPARENT); }
	private static void setFontColor_Text12(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#464646")); viewToManage.setShadowLayer(0, 0, 0, Color.TRANSPARENT); }
	private static void setFontColor_Text13(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#F0F0F0")); viewToManage.setShadowLayer(3.5f, 0, 0, Color.BLACK); }
	private static void setFontColor_Text14(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#46556E")); viewToManage.setShadowLayer(0, 0, 0, Color.TRANSPARENT); }
	private static void setFontColor_Text15(TextView viewToManage)  { viewToManage.setTextColor(Color.parseColor("#FFFFFF")); viewToManage.setShadowLayer(3.5f, 0, 0, Color.BLACK); }


	/**
	 * Channel-list number: 32dp in Text03; the playing variant below keeps the size and uses
	 * Text07.
	 */
	public static void ApplyChannelListChNo(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 32);
		setFontColor_Text03(viewToManage);
	}

	public static void ApplyChannelListChNoPlaying(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 32);
		setFontColor_Text07(viewToManage);
	}

	/**
	 * Channel name at 20dp; the two styles differ only in color, as with the number.
	 */
	public static void ApplyChannelListChName(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 20);
		setFontColor_Text03(viewToManage);
	}

	public static void ApplyChannelListChNamePlaying(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 20);
		setFontColor_Text07(viewToManage);
	}


	/**
	 * Present-time rows use Text05 when idle and Text07 when playing; the time is 14dp and the
	 * text below it 16dp.
	 */
	public static void ApplyChannelListPresentTime(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 14);
		setFontColor_Text05(viewToManage);
	}

	public static void ApplyChannelListPresentTimePlaying(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 14);
		setFontColor_Text07(viewToManage);
	}

	public static void ApplyChannelListPresent(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text05(viewToManage);
	}

	public static void ApplyChannelListPresentPlaying(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text07(viewToManage);
	}

	/**
	 * Following-program rows use the dimmer Text06 when idle and Text08 when playing, so they glow
	 * less than present rows.
	 */
	public static void ApplyChannelListFollowTime(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 14);
		setFontColor_Text06(viewToManage);
	}

	public static void ApplyChannelListFollowTimePlaying(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 14);
		setFontColor_Text08(viewToManage);
	}

	public static void ApplyChannelListFollow(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text06(viewToManage);
	}

	public static void ApplyChannelListFollowPlaying(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text08(viewToManage);
	}


	// --------------------------------------------------------------------------------------------------------------------------------------------------------


	public static void ApplyFileListProgramName(TextView viewToManage)
	{
		// File-list program name: 18dp Text03 by default, while the selected variant below also
		// grows to 20dp.
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 18);
		setFontColor_Text03(viewToManage);
	}

	public static void ApplyFileListProgramNameSelected(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 20);
		setFontColor_Text07(viewToManage);
	}

	/**
	 * Channel name and time in the file list share 16dp and Text05, turning to Text07 when
	 * selected.
	 */
	public static void ApplyFileListChName(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text05(viewToManage);
	}

	public static void ApplyFileListChNameSelected(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text07(viewToManage);
	}

	public static void ApplyFileListTime(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text05(viewToManage);
	}

	public static void ApplyFileListTimeSelected(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text07(viewToManage);
	}


	// ---------------------------------------------------------------------------------------------
	public static void ApplyEpgChannelName(TextView viewToManage)
	{
		// EPG header: channel name at 24dp, date and splitter at 20dp; the splitter uses Text02 so
		// it contrasts with the date's Text05.
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 24);
		setFontColor_Text02(viewToManage);
	}

	public static void ApplyEpgDate(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 20);
		setFontColor_Text05(viewToManage);
	}

	public static void ApplyEpgDateSplitter(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 20);
		setFontColor_Text02(viewToManage);
	}

	/**
	 * Present EPG entries glow with Text07, except the synopsis, which uses the softer Text08.
	 */
	public static void ApplyEpgStartTimePresent(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text07(viewToManage);
	}

	public static void ApplyEpgProgramPresent(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 18);
		setFontColor_Text07(viewToManage);
	}

	public static void ApplyEpgSynopsisPresent(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text08(viewToManage);
	}

	/**
	 * Following EPG entries keep the same sizes as present ones, without glow: Text03, and Text09
	 * for the synopsis.
	 */
	public static void ApplyEpgStartTimeFollow(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text03(viewToManage);
	}

	public static void ApplyEpgProgramFollow(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 18);
		setFontColor_Text03(viewToManage);
	}

	public static void ApplyEpgSynopsisFollow(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text09(viewToManage);
	}


	// ---------------------------------------------------------------------------------------------
	public static void ApplyIPlateTime(TextView viewToManage)
	{
		// The second call overwrites the typeface set by the first, so the time ends up in the
		// default bold face.
		StyleBaseFont(viewToManage);
		StyleBaseFontBold(viewToManage);				// BOLD
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text09(viewToManage);
	}

	/**
	 * The other plate fields use the regular face: the name at 20dp, program and synopsis at 16dp.
	 */
	public static void ApplyIPlateChName(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 20);
		setFontColor_Text03(viewToManage);
	}

	public static void ApplyIPlateProgram(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text05(viewToManage);
	}

	public static void ApplyIPlateSynopsis(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 16);
		setFontColor_Text09(viewToManage);
	}


	// ---------------------------------------------------------------------------------------------
	public static void ApplyPlayerRecordingTimeCaption(TextView viewToManage)
	{
		// The recording-time caption is white with a black shadow so it stays readable over video.
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 20);
		setFontColor_Text15(viewToManage);
	}

	public static void ApplyPlayerNotificationChannelName(TextView viewToManage)
	{
		// The notification channel name is the largest player text at 26dp, with the fainter glow
		// of Text08.
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 26);
		setFontColor_Text08(viewToManage);
	}

	public static void ApplyPlayerNotificationEtc(TextView viewToManage)
	{
		StyleBaseFont(viewToManage);
		setFontSizeInDP(viewToManage, 20);
		setFontColor_Text05(viewToManage);
	}
}
