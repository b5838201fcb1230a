/*
 * Holds the fixed data behind an eight-slot DSP mode menu: eight menu view ids, several
 * eight-entry lists of mode ids, and a table that gives each mode id an icon and up to four (code,
 * string) pairs. getModeIds chooses one list by a type key through DspModeArrayMap and falls back
 * to emptyModeIds. getButtonHeight chooses a height dimension through DspButtonHeightMap and falls
 * back to the normal height. Both maps are filled once, in the constructor, and clearCaches
 * empties them for good, after which only the fallbacks are returned.
 */
package com.dalratix.av.htcontroller.utils;

import android.util.SparseArray;
import android.util.SparseIntArray;

public final class DspModeTable {
   public final String tag = "TVPApp.TUTLD";
   public final int modeNone = 0;
   private final int modeStereo = 1;
   private final int modeAdventure = 2;
   private final int modeSciFi = 3;
   private final int modeSpectacle = 4;
   private final int modeConcertHall = 5;
   private final int modeJazzClub = 6;
   private final int modeTvGame = 7;
   private final int modeMovie = 8;
   private final int modeMusic = 9;
   private final int modeTvSport = 10;
   private final int modeTvProgram = 11;
   private final int modeDspOff = 12;
   private final int modeDrama = 13;
   private final int modeTalkShow = 14;
   private final int modeMusicVideo = 15;
   private final int modeStereoBeamMain = 16;
   private final int modeStereoBeam = 17;
   public final int modeDts3dSurround = 18;
   private final int modeExtraA = 19;
   private final int modeGameAlt = 263;
   private final int modeSportAlt = 266;
   private final int modeTalkShowAlt = 271;
   private final int modeDramaAlt = 272;
   private final int modeDspOffAlt = 268;
   private final int modeMovieAlt = 776;
   private final int modeMusicAlt = 777;
   /**
    * 65280 is 0xFF00, which selects the high byte of a mode id. For example, 776 & 0xFF00 = 768 =
    * flagBit8And9 and 776 & 0xFF = 8, while 263 & 0xFF00 = 256 = flagBit8.
    */
   public final int modeMask = 65280;
   public final int flagNone = 0;
   public final int flagBit8 = 256;
   public final int flagBit9 = 512;
   public final int flagBit8And9 = 768;
   public final int flagBit10 = 1024;
   private final int codeStereo = 13;
   private final int codeAdventure = 5;
   private final int codeSciFi = 3;
   private final int codeSpectacle = 4;
   private final int codeConcertHall = 7;
   private final int codeJazzClub = 8;
   private final int codeGame = 12;
   private final int codeMovie = 15;
   private final int codeMusic = 16;
   private final int codeSport = 9;
   private final int codeTvProgram = 1;
   private final int codeDspOff = 0;
   private final int codeTvProgramAlt = 2;
   private final int codeMusicVideo = 6;
   private final int codeTalkShow = 10;
   private final int codeDrama = 11;
   private final int codeStereoBeam = 14;
   private final int codeMovieGroup = 17;
   private final int codeMusicGroup = 18;
   private final int codeDts3dSurround = 21;
   /**
    * This has the same value as the code that marks an unused pair in modeTable rows.
    */
   public final int typeLimit = 22;
   public final int kindNone = 0;
   public final int kindDefault = 0;
   public final int kindEight = 8;
   /**
    * There are eight view ids, the same count as the entries in each mode id list below.
    */
   private final int[] dspMenuIds = new int[]{com.dalratix.av.htcontroller.R.id.dsp_menu00, com.dalratix.av.htcontroller.R.id.dsp_menu01, com.dalratix.av.htcontroller.R.id.dsp_menu02, com.dalratix.av.htcontroller.R.id.dsp_menu03, com.dalratix.av.htcontroller.R.id.dsp_menu04, com.dalratix.av.htcontroller.R.id.dsp_menu05, com.dalratix.av.htcontroller.R.id.dsp_menu06, com.dalratix.av.htcontroller.R.id.dsp_menu07};
   /**
    * getModeIds returns this list for types 1 and 4. The trailing zeros are modeNone, whose
    * modeTable row has no icon and only unused pairs.
    */
   final int[] defaultModeIds = new int[]{13, 1, 8, 9, 10, 7, 0, 0};
   /**
    * getModeIds returns this list for type 3. It begins with 19, the id of the row that carries
    * the 3D surround icon and string.
    */
   final int[] dtsModeIds = new int[]{19, 13, 1, 8, 9, 10, 7, 0};
   private final int[] fallbackModeIds = new int[]{19, 11, 1, 8, 9, 10, 7, 0};
   /**
    * getModeIds returns this list for type 2 and for any type that is not in modeArrayCache.
    */
   final int[] emptyModeIds = new int[]{11, 1, 8, 9, 10, 7, 0, 0};
   /**
    * getModeIds returns this list for types 0 and 5. Every entry except the final 0 has high-byte
    * flag bits set, so each one is found only in the rows from 263 onward.
    */
   final int[] dspModeKeys = new int[]{776, 777, 266, 271, 272, 263, 268, 0};
   // Each row: mode id, icon, then four (code, string resource) pairs; code 22 marks an unused pair.
   private final int[][] modeTable;
   private final SparseArray modeArrayCache;
   private final SparseIntArray buttonHeightCache;

   public DspModeTable() {
      // A row's index is not its mode id (row 1 holds id 19 and row 2 holds id 1), so a row has to
      // be found by its first column. Rows 776 and 777 are the only rows that use all four pairs:
      // a group code (17 or 18) followed by three sub-mode codes. For example, row 776 holds (17,
      // movie), (3, sci-fi), (5, adventure), (4, spectacle).
      this.modeTable = new int[][]{{0, 0, 22, 0, 22, 0, 22, 0, 22, 0}, {19, com.dalratix.av.htcontroller.R.drawable.icon_3dsurround_dark, 22, 0, 21, com.dalratix.av.htcontroller.R.string.str_dsp_gen_dts3dsurround, 22, 0, 22, 0}, {1, com.dalratix.av.htcontroller.R.drawable.icon_stereo_dark, 22, 0, 13, com.dalratix.av.htcontroller.R.string.str_dsp_gen_stereo, 22, 0, 22, 0}, {2, com.dalratix.av.htcontroller.R.drawable.icon_movie_dark, 22, 0, 5, com.dalratix.av.htcontroller.R.string.str_dsp_movie_adventure, 22, 0, 22, 0}, {3, com.dalratix.av.htcontroller.R.drawable.icon_movie_dark, 22, 0, 3, com.dalratix.av.htcontroller.R.string.str_dsp_movie_scifi, 22, 0, 22, 0}, {4, com.dalratix.av.htcontroller.R.drawable.icon_movie_dark, 22, 0, 4, com.dalratix.av.htcontroller.R.string.str_dsp_movie_spectacle, 22, 0, 22, 0}, {5, com.dalratix.av.htcontroller.R.drawable.icon_music_dark, 22, 0, 7, com.dalratix.av.htcontroller.R.string.str_dsp_music_concerthall, 22, 0, 22, 0}, {6, com.dalratix.av.htcontroller.R.drawable.icon_music_dark, 22, 0, 8, com.dalratix.av.htcontroller.R.string.str_dsp_music_jazzclub, 22, 0, 22, 0}, {7, com.dalratix.av.htcontroller.R.drawable.icon_game_dark, 22, 0, 12, com.dalratix.av.htcontroller.R.string.str_dsp_tv_game, 22, 0, 22, 0}, {8, com.dalratix.av.htcontroller.R.drawable.icon_movie_dark, 22, 0, 15, com.dalratix.av.htcontroller.R.string.str_dsp_movie, 22, 0, 22, 0}, {9, com.dalratix.av.htcontroller.R.drawable.icon_music_dark, 22, 0, 16, com.dalratix.av.htcontroller.R.string.str_dsp_music, 22, 0, 22, 0}, {10, com.dalratix.av.htcontroller.R.drawable.icon_sports_dark, 22, 0, 9, com.dalratix.av.htcontroller.R.string.str_dsp_tv_sport, 22, 0, 22, 0}, {11, com.dalratix.av.htcontroller.R.drawable.icon_tvprogram_dark, 22, 0, 1, com.dalratix.av.htcontroller.R.string.str_dsp_tv_tvprogram, 22, 0, 22, 0}, {12, com.dalratix.av.htcontroller.R.drawable.icon_tvprogram_dark, 22, 0, 0, com.dalratix.av.htcontroller.R.string.str_dsp_gen_dspoff, 22, 0, 22, 0}, {13, com.dalratix.av.htcontroller.R.drawable.icon_tvprogram_dark, 22, 0, 2, com.dalratix.av.htcontroller.R.string.str_dsp_tv_tvprogram, 22, 0, 22, 0}, {14, com.dalratix.av.htcontroller.R.drawable.icon_music_dark, 22, 0, 6, com.dalratix.av.htcontroller.R.string.str_dsp_music_musicvideo, 22, 0, 22, 0}, {15, com.dalratix.av.htcontroller.R.drawable.icon_tvprogram_dark, 22, 0, 10, com.dalratix.av.htcontroller.R.string.str_dsp_tv_talkshow, 22, 0, 22, 0}, {16, com.dalratix.av.htcontroller.R.drawable.icon_drama_dark, 22, 0, 11, com.dalratix.av.htcontroller.R.string.str_dsp_tv_drama, 22, 0, 22, 0}, {17, com.dalratix.av.htcontroller.R.drawable.icon_stereo_dark, 22, 0, 14, com.dalratix.av.htcontroller.R.string.str_dsp_gen_stereo_beam, 22, 0, 22, 0}, {263, com.dalratix.av.htcontroller.R.drawable.icon_game_dark, 22, com.dalratix.av.htcontroller.R.string.str_dsp_tv_game, 12, com.dalratix.av.htcontroller.R.string.str_dsp_tv_game, 22, 0, 22, 0}, {266, com.dalratix.av.htcontroller.R.drawable.icon_sports_dark, 22, com.dalratix.av.htcontroller.R.string.str_dsp_tv_sport, 9, com.dalratix.av.htcontroller.R.string.str_dsp_tv_sport, 22, 0, 22, 0}, {271, com.dalratix.av.htcontroller.R.drawable.icon_tvprogram_dark, 22, com.dalratix.av.htcontroller.R.string.str_dsp_tv_talkshow, 10, com.dalratix.av.htcontroller.R.string.str_dsp_tv_talkshow, 22, 0, 22, 0}, {272, com.dalratix.av.htcontroller.R.drawable.icon_drama_dark, 22, com.dalratix.av.htcontroller.R.string.str_dsp_tv_drama, 11, com.dalratix.av.htcontroller.R.string.str_dsp_tv_drama, 22, 0, 22, 0}, {268, com.dalratix.av.htcontroller.R.drawable.icon_dsp_off_dark, 22, com.dalratix.av.htcontroller.R.string.str_dsp_gen_dspoff, 0, com.dalratix.av.htcontroller.R.string.str_dsp_gen_dspoff, 22, 0, 22, 0}, {776, com.dalratix.av.htcontroller.R.drawable.icon_movie_dark, 17, com.dalratix.av.htcontroller.R.string.str_dsp_movie, 3, com.dalratix.av.htcontroller.R.string.str_dsp_movie_scifi, 5, com.dalratix.av.htcontroller.R.string.str_dsp_movie_adventure, 4, com.dalratix.av.htcontroller.R.string.str_dsp_movie_spectacle}, {777, com.dalratix.av.htcontroller.R.drawable.icon_music_dark, 18, com.dalratix.av.htcontroller.R.string.str_dsp_music, 6, com.dalratix.av.htcontroller.R.string.str_dsp_music_musicvideo, 7, com.dalratix.av.htcontroller.R.string.str_dsp_music_concerthall, 8, com.dalratix.av.htcontroller.R.string.str_dsp_music_jazzclub}};
      // The map constructors read dspModeKeys and the other lists. Those lists are already set
      // here, because field initializers run before the constructor body.
      this.modeArrayCache = new DspModeArrayMap(this);
      this.buttonHeightCache = new DspButtonHeightMap(this);
   }

   /**
    * The maps are never refilled. After this call, getModeIds returns emptyModeIds and
    * getButtonHeight returns dim_dsp_button_height for every type.
    */
   public final void clearCaches() {
      this.modeArrayCache.clear();
      this.buttonHeightCache.clear();
   }

   /**
    * For example, type 3 gives dtsModeIds, and type 6 is absent from the map, so it gives
    * emptyModeIds. The array returned is this object's own field, shared between types, so a
    * caller that writes into it changes later results.
    */
   public final int[] getModeIds(int type) {
      int[] ids;
      if ((ids = (int[])this.modeArrayCache.get(type)) == null) {
         ids = this.emptyModeIds;
      }

      return ids;
   }

   /**
    * Type 1 gives the low height. Every other type gives dim_dsp_button_height, and so does type 1
    * once the map has been cleared.
    */
   public final int getButtonHeight(int type) {
      return this.buttonHeightCache.get(type, com.dalratix.av.htcontroller.R.dimen.dim_dsp_button_height);
   }

   public final int[][] getModeTable() {
      return this.modeTable;
   }

   public final int[] getMenuIds() {
      return this.dspMenuIds;
   }
}
