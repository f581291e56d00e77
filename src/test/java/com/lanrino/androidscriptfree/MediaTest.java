/*
 * Tests the script's media objects on Robolectric: player, video view, synthesiser, music library,
 * speech output and input, and audio recorder. start() writes a Main.js into a new temporary
 * folder and starts a page on it, so relative file names resolve there. object() looks up a handle
 * in AppConfig.viewRegistry to reach the Android object, so tests can inspect its shadow, and
 * errors() gathers logged error lines for a handle. Sound decodes what the synthesiser writes to
 * an AudioTrack. MediaProvider answers the music library's queries under the media authority.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Audio;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Set by start(), so each test must call start() before using it.
     */
    private ScriptPage page;
    private File dir;

    /** Starts the app with its main script in a fresh folder and marks it started. */
    private void start() throws Exception {
        // A new folder per test keeps files such as song.mp3 from leaking between tests.
        dir = Files.createTempDirectory("app").toFile();
        File main = new File(dir, "Main.js");
        Files.write(main.toPath(), "function OnStart() {}".getBytes());
        page = ScriptPage.start(AndroidScriptFree.class, main.getPath());
        page.send("_Start");
    }

    private Object object(String id) {
        // Handles are the registry's keys; a handle with no entry throws a NullPointerException
        // instead of returning null.
        return AppConfig.viewRegistry.get(id).value;
    }

    /** What the app reported through its error path for calls on this target. */
    private static String errors(String target) {
        // Keeps only log messages that begin with the handle and a dot. An empty result means no
        // error was reported for that object.
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.startsWith(target + "."))
                text.append(item.msg).append('\n');
        return text.toString();
    }

    // Player

    @Test
    public void playerPlaysAFileOfTheAppFolderAndReportsPreparedSeekAndCompletion() throws Exception {
        start();
        File song = new File(dir, "song.mp3");
        // The content is 16 zero bytes, because the shadow player takes its 3000 ms duration and
        // 100 ms preparation delay from the MediaInfo registered for this path.
        Files.write(song.toPath(), new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new MediaInfo(3000, 100));
        String player = page.send("App.getTimer");
        page.send(player + ".setPreparedCallback\fOnReady");
        page.send(player + ".setSeekCompleteCallback\fOnSeek");
        page.send(player + ".setCompletionCallback\fOnDone");

        // song.mp3 is resolved against the app folder, and the trailing field is left empty.
        page.send(player + ".prepareSource\fsong.mp3\f");
        assertEquals("true", page.send(player + ".isPrepared"));
        // The 3000 ms duration is reported in seconds as 3.0.
        assertEquals("3.0", page.send(player + ".getDurationSeconds"));
        page.send(player + ".applyVolume\f0.5\f0.25");
        page.send(player + ".setLoopEnabled\ftrue");
        assertEquals("true", page.send(player + ".isLoopEnabled"));
        page.send(player + ".setLoopEnabled\ffalse");
        page.send(player + ".play");
        // Seeking to 1.5 s of a 3.0 s source leaves 1.5 s, which the clock advance below plays to
        // the end.
        page.send(player + ".seekToSeconds\f1.5");
        assertEquals("1.5", page.send(player + ".getPositionSeconds"));
        page.send(player + ".pausePlayback");
        assertEquals("false", page.send(player + ".isActivelyPlaying"));
        page.send(player + ".play");
        assertEquals("true", page.send(player + ".isActivelyPlaying"));
        // Advancing 1500 ms reaches the end of the source, so OnDone fires and playback stops;
        // looping was switched off just before play, or it would not end.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        page.idle();

        // Callbacks arrive in order: prepared, seek done, completed.
        assertEquals("[_Run(\"OnReady()\"), _Run(\"OnSeek()\"), _Run(\"OnDone()\")]", page.sent.toString());
        assertEquals("false", page.send(player + ".isActivelyPlaying"));
        // The volumes set through applyVolume must have reached the real player as 0.5 left and
        // 0.25 right.
        ShadowMediaPlayer shadow = shadowOf((MediaPlayer) object(player));
        assertEquals(0.5f, shadow.getLeftVolume(), 0);
        assertEquals(0.25f, shadow.getRightVolume(), 0);
    }

    @Test
    public void playerTakesUrlsAndRefusesMisspeltFilesAndCompressedAssets() throws Exception {
        start();
        Files.write(new File(dir, "song.mp3").toPath(), new byte[16]);
        String url = "http://localhost/radio.mp3";
        // A URL source is keyed by context and Uri; its 5000 ms duration reads back as 5.0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page.activity, Uri.parse(url)), new MediaInfo(5000, 0));
        String player = page.send("App.getTimer");

        page.send(player + ".prepareSource\f" + url + "\f");
        assertEquals("true", page.send(player + ".isPrepared"));
        assertEquals("5.0", page.send(player + ".getDurationSeconds"));

        // File names are case sensitive; a failed source leaves the player unprepared.
        page.send(player + ".prepareSource\fSong.mp3\f");
        assertEquals("false", page.send(player + ".isPrepared"));
        // The message contains the full path under the app folder, showing that the relative name
        // was resolved before the check.
        assertTrue(errors(player), errors(player).contains("File name mismatch! File names are case sensitive - " + dir + "/Song.mp3"));
        // The app's own assets are stored compressed, so the player cannot open them.
        page.send(player + ".prepareSource\f/Assets/app.js\f");
        assertTrue(errors(player), errors(player).contains("probably compressed"));
    }

    @Test
    public void videoViewAppliesVolumesSetWhileANewSourcePrepares() throws Exception {
        start();
        String video = page.send("App.getVideoView\f0.5\f0.3\f");
        VideoView view = (VideoView) object(video);
        MediaPlayer first = new MediaPlayer(), second = new MediaPlayer();
        // EMULATE makes the shadow handle calls in an invalid state, such as after release, as the
        // framework would, instead of ignoring them.
        shadowOf(first).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The view's listener is called by hand with the first player, as if its source had just
        // been prepared.
        shadowOf(view).getOnPreparedListener().onPrepared(first);
        page.send(video + ".setSource\f/sdcard/next.mp4");
        first.release(); // as the view does with the player of the old source
        // The volumes are set after the old player is released and before the new one is prepared.
        // They must wait for the second player and cause no error on the released first one.
        page.send(video + ".setVolumes\f0.2\f0.1");
        shadowOf(view).getOnPreparedListener().onPrepared(second);
        assertEquals("", errors(video));
        assertEquals(0.2f, shadowOf(second).getLeftVolume(), 0);
        assertEquals(0.1f, shadowOf(second).getRightVolume(), 0);
    }

    // Synthesiser

    /**
     * Listens to what the synthesiser writes to its AudioTrack (22050 mono 16-bit samples): the samples from the first
     * sound on, the lengths of the waves (samples between rising zero crossings) and the loudest sample of the latest buffer.
     */
    private static final class Sound implements ShadowAudioTrack.OnAudioDataWrittenListener {
        /**
         * Holds up to 4000 samples, about 181 ms at 22050 Hz, starting with the first non-zero
         * sample, so index 0 is the start of the sound.
         */
        final short[] first = new short[4000];
        /**
         * Concurrent because the audio thread adds lengths while the test thread reads them.
         */
        final Set<Integer> waves = ConcurrentHashMap.newKeySet();
        /**
         * count is how many samples first holds, latestPeak is the loudest sample of the newest
         * buffer, and sinceRise is the sample count since the last rising crossing (-1 while not
         * measuring).
         */
        volatile int count, latestPeak, sinceRise = -1;
        /**
         * Carried from one buffer to the next, so a crossing that spans a buffer boundary is still
         * found.
         */
        private short last;

        Sound() {
            ShadowAudioTrack.addAudioDataListener(this);
        }

        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            short[] samples = new short[data.length / 2];
            int peak = 0;
            for (int i = 0; i < samples.length; i++) {
                // Little-endian 16-bit: the low byte is masked to stay unsigned and the high byte
                // keeps its sign. For example, the bytes 0x34 and 0x12 give 0x1234, which is 4660.
                samples[i] = (short) ((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
                peak = Math.max(peak, Math.abs(samples[i]));
                // Filling starts at the first non-zero sample, or continues once started, and
                // stops after 4000.
                if ((samples[i] != 0 || count > 0) && count < first.length)
                    first[count++] = samples[i];
            }
            latestPeak = peak;
            // Waves are measured while the sound is clearly audible
            for (short sample : samples) {
                // A quiet buffer (peak below 1000) stops the measurement, so a fading partial wave
                // is not recorded as a length.
                if (peak < 1000)
                    sinceRise = -1;
                else if (last < 0 && sample >= 0) {
                    // The first crossing only starts the count; each later one adds the count
                    // since the previous crossing. A 50-sample wave adds 50 because the crossing
                    // sample itself is counted.
                    if (sinceRise > 0)
                        waves.add(sinceRise);
                    sinceRise = 0;
                }
                if (sinceRise >= 0)
                    sinceRise++;
                last = sample;
            }
        }

        /**
         * Loudest absolute sample in first from index from up to, but not including, index to.
         */
        int peak(int from, int to) {
            int peak = 0;
            for (int i = from; i < to; i++)
                peak = Math.max(peak, Math.abs(first[i]));
            return peak;
        }
    }

    @Test
    public void synthPlaysAToneShapedByItsEnvelope() throws Exception {
        start();
        Sound sound = new Sound();
        String synth = page.send("App.getSwitch\f");
        // The first two values are the 1 ms attack and the 100 ms decay; the third is the sustain
        // level, which halves the peak checked below.
        page.send(synth + ".setEnvelope\f1\f100\f0.5\f50");
        page.send(synth + ".playTone\f441\f300");
        // Waits well beyond the 300 ms tone, so the release has finished and the last buffer
        // written is silent.
        Thread.sleep(700);
        page.send(synth + ".stop");

        // 441 Hz is 50 samples a wave; the attack (1 ms) rises to full level, the decay (100 ms) falls to the sustain
        // level, and after the tone the release ends in silence.
        assertEquals(Set.of(50), sound.waves);
        // 32767 × 0.95 × 0.98 = 30506 after truncation, with a tolerance of full/50 = 610.
        int full = (int) (32767 * 0.95 * 0.98);
        // The 1 ms attack lasts about 22 samples, so the first 60 samples already reach full
        // level.
        assertEquals(full, sound.peak(0, 60), full / 50);
        // Samples 2300–2400 lie about 104–109 ms in, just past the 100 ms decay, so the level has
        // fallen to half, about 15253.
        assertEquals(full / 2, sound.peak(2300, 2400), full / 50);
        assertEquals(0, sound.latestPeak);
    }

    /** What the synth plays for a tenth of a second of 441 Hz, listened to from just before it starts. */
    private Sound tone(String synth) throws InterruptedException {
        // Created before playTone so that it catches the sound from its first sample. The 300 ms
        // wait covers the 100 ms tone and what follows it.
        Sound sound = new Sound();
        page.send(synth + ".playTone\f441\f100");
        Thread.sleep(300);
        page.send(synth + ".stop");
        return sound;
    }

    @Test
    public void synthPlaysASequenceOfNamedNotesAndItsFilterAndPhaserFollowTheirSettings() throws Exception {
        start();
        Sound sound = new Sound();
        String synth = page.send("App.getSwitch\fVCF");
        // Notes are named with a sharp and an octave, each followed by a colon and a length.
        page.send(synth + ".playSequence\fC#4:1,A4:1");
        Thread.sleep(1200);
        page.send(synth + ".stop");
        // C#4 (277 Hz) is 79 samples a wave, A4 (440 Hz) 50, each as loud as the unfiltered sound
        assertTrue(sound.waves.toString(), sound.waves.containsAll(Set.of(79, 50)));

        Sound filtered = new Sound();
        synth = page.send("App.getSwitch\fVCF");
        // second-order low-pass at 100 Hz, all wet: 440 Hz comes out at a twentieth
        page.send(synth + ".setFilter\f2\f0\f1\f100\f0\f1\f0.707");
        page.send(synth + ".playTone\f441\f100");
        Thread.sleep(300);
        page.send(synth + ".stop");
        // 32767 × 0.95 × 0.98 × 0.25 = 7626 after truncation; a twentieth is about 381, checked to
        // within 76.
        int sustain = (int) (32767 * 0.95 * 0.98 * 0.25);
        // Samples 3000–3100 lie about 136–141 ms after the sound began.
        assertEquals(sustain / 20, filtered.peak(3000, 3100), sustain / 100);

        // the same filter through its own setters, then its cutoff moved up to 5000 Hz, where 441 Hz passes
        synth = page.send("App.getSwitch\fVCF");
        // The first setFilter call sets different values, and the separate setters then restore
        // cutoff 100, order 2 and resonance 0.707. The result must equal the filter set in one
        // call.
        page.send(synth + ".setFilter\f1\f0\f1\f5000\f0\f1\f0.1");
        page.send(synth + ".setCutoff\f100");
        page.send(synth + ".setFilterOrder\f2");
        page.send(synth + ".setResonance\f0.707");
        Sound set = tone(synth);
        assertEquals(sustain / 20, set.peak(3000, 3100), sustain / 100);
        synth = page.send("App.getSwitch\fVCF");
        page.send(synth + ".setFilter\f2\f0\f1\f100\f0\f1\f0.707");
        // Only the cutoff moves, to 5000 Hz, so 441 Hz passes at nearly full sustain, within
        // sustain/50 (152).
        page.send(synth + ".setFilterFrequency\f5000");
        Sound passed = tone(synth);
        assertEquals(sustain, passed.peak(3000, 3100), sustain / 50);

        // two all-pass stages at 440 Hz, half wet, cancel 441 Hz; a feedback (sweep depth) of one octave, not swept
        // (rate 0), puts them half an octave up, at 622 Hz, where a third is left
        synth = page.send("App.getSwitch\fPhaser");
        page.send(synth + ".setPhaser\f0\f0\f2\f0.5");
        page.send(synth + ".setPhaserFeedback\f1");
        Sound phased = tone(synth);
        // A third of the sustain is about 2542, checked to within 152.
        assertEquals(sustain / 3, phased.peak(3000, 3100), sustain / 50);
    }

    // Music library

    /** The media provider: one song, artist and album on the external volume, none on the internal one. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Records each query as "uri where selection by order" and each art request as "art uri",
         * in call order. The lists are static because Robolectric builds the provider, so tests
         * read them through the class; startLibrary clears them.
         */
        static final List<String> asked = new ArrayList<>();
        static final List<Cursor> cursors = new ArrayList<>();
        static final List<ParcelFileDescriptor> files = new ArrayList<>();
        static File art;

        /** Whether the app closed each cursor and file it was given. */
        static boolean allClosed() {
            // A file counts as closed once its descriptor is no longer valid.
            return cursors.stream().allMatch(Cursor::isClosed) && files.stream().noneMatch(f -> f.getFileDescriptor().valid());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            asked.add(uri + " where " + selection + " by " + order);
            String kind = uri.getPathSegments().get(2);
            String[] columns;
            Object[] row;
            if (kind.equals("media")) {
                columns = new String[] {Audio.Media._ID, Audio.Media.TITLE, Audio.Media.ALBUM_ID, Audio.Media.ALBUM, Audio.Media.ARTIST_ID,
                        Audio.Media.ARTIST, Audio.Media.DURATION, Audio.Media.SIZE};
                row = new Object[] {42, "Say \"Hi\"", 7, "Tin", 3, "Band", 180000, 4000};
            } else if (kind.equals("artists")) {
                columns = new String[] {Audio.Artists._ID, Audio.Artists.ARTIST, Audio.Artists.NUMBER_OF_ALBUMS, Audio.Artists.NUMBER_OF_TRACKS};
                row = new Object[] {3, "Band", 1, 10};
            } else {
                columns = new String[] {Audio.Albums._ID, Audio.Albums.ALBUM, Audio.Albums.ARTIST, Audio.Albums.NUMBER_OF_SONGS,
                        Audio.Albums.FIRST_YEAR, Audio.Albums.LAST_YEAR, Audio.Albums.ALBUM_ART};
                row = new Object[] {7, "Tin", "Band", 10, 1999, 2001, "/art/7.png"};
            }
            MatrixCursor rows = new MatrixCursor(columns);
            // Only the external volume gets the row; every other volume answers an empty cursor.
            if (uri.getPathSegments().get(0).equals("external"))
                rows.addRow(row);
            cursors.add(rows);
            return rows;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            asked.add("art " + uri);
            // Every art request opens the same art file read-only, whatever the Uri, and keeps the
            // descriptor so allClosed can check it.
            files.add(ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY));
            return files.get(files.size() - 1);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private String startLibrary() throws Exception {
        start();
        MediaProvider.asked.clear();
        MediaProvider.cursors.clear();
        MediaProvider.files.clear();
        MediaProvider.art = new File(dir, "art.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(MediaProvider.art)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        return page.send("App.getNotification");
    }

    @Test
    public void musicLibraryListsSongsArtistsAndAlbumsAndShowsAlbumArt() throws Exception {
        String media = startLibrary();
        // The title's quotes are escaped; id is a number while the other ids and sizes are
        // strings, and uri is the external media base plus the id 42.
        assertEquals("[{id:42,title:\"Say \\\"Hi\\\"\",albumId:\"7\",album:\"Tin\",artistId:\"3\",artist:\"Band\",duration:\"180000\","
                + "size:\"4000\",uri:\"content://media/external/audio/media/42\"}]",
                page.send(media + ".querySongs\fartist='Band'\ftitle\fexternal"));
        // The volume written as External still reaches the external path, because the provider
        // only returns a row there.
        assertEquals("[{id:3,artist:\"Band\",numAlbums:1,numTracks:10}]", page.send(media + ".queryArtists\f\f\fExternal"));
        assertEquals("[{id:7,album:\"Tin\",artist:\"Band\",numSongs:10,firstYear:\"1999\",lastYear:\"2001\",albumArt:\"/art/7.png\"}]",
                page.send(media + ".queryAlbums\f\f\fexternal"));
        // The song query's selection and sort order reach the provider as given.
        assertEquals("content://media/external/audio/media where artist='Band' by title", MediaProvider.asked.get(0));

        page.send(media + ".setArtistCallback\fOnArtists");
        page.send(media + ".queryArtistsAsync\f\f\fexternal");
        // The async query answers later, so the test polls up to 50 times at 20 ms, idling the
        // main looper each time, until the callback arrives.
        for (int i = 0; i < 50 && page.sent.isEmpty(); i++) {
            Thread.sleep(20);
            page.idle();
        }
        assertEquals("[_Run(\"OnArtists([{id:3,artist:\\\"Band\\\",numAlbums:1,numTracks:10}])\")]", page.sent.toString());

        String image = page.send("App.getImageView\f" + MediaProvider.art + "\f-1\f-1\f\f0\f0");
        ((ImageView) object(image)).setImageBitmap(null);
        // With album id 7 the art is opened through albumart/7 on the given volume.
        assertEquals("true", page.send(media + ".loadAlbumArt\f" + image + "\f42\f7\fexternal"));
        assertEquals("art content://media/external/audio/albumart/7", MediaProvider.asked.get(MediaProvider.asked.size() - 1));
        Bitmap shown = ((BitmapDrawable) ((ImageView) object(image)).getDrawable()).getBitmap();
        // A red pixel shows that the bitmap was decoded from the provider's file.
        assertEquals(Color.RED, shown.getPixel(2, 2));
        // The app closed every cursor and art file it was given.
        assertTrue(MediaProvider.allClosed());
    }

    @Test
    public void musicLibraryAnswersEmptyListsAndFindsArtBySongWithoutAlbum() throws Exception {
        String media = startLibrary();
        // The internal volume has no rows, so the answer is an empty list.
        assertEquals("[]", page.send(media + ".querySongs\f\f\finternal"));
        assertEquals("[]", page.send(media + ".queryAlbums\f\f\f"));
        // An empty volume field falls back to the internal volume, and an empty selection and
        // order are passed as empty strings.
        assertEquals("content://media/internal/audio/albums where  by ", MediaProvider.asked.get(1));

        String image = page.send("App.getImageView\f" + MediaProvider.art + "\f-1\f-1\f\f0\f0");
        // With both ids at -1 nothing is loaded: the next recorded request, at index 2, belongs to
        // the following call.
        assertEquals("false", page.send(media + ".loadAlbumArt\f" + image + "\f-1\f-1\fexternal"));
        assertEquals("true", page.send(media + ".loadAlbumArt\f" + image + "\f42\f-1\finternal"));
        // With no album id, the art is looked up through the song, under media/42/albumart on the
        // given volume.
        assertEquals("art content://media/internal/audio/media/42/albumart", MediaProvider.asked.get(2));
        assertTrue(MediaProvider.allClosed());
    }

    // Speech out and in

    @Test
    public void speakStartsTheEngineSpeaksOnceItIsReadyAndCallsBackWhenDone() throws Exception {
        start();
        // Fields are text, two numbers, the callback and an empty stream field.
        page.send("App.speak\fHello there\f1.2\f0.8\fOnSpoken\f");
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Nothing is spoken until the engine reports that it is ready.
        assertNull(engine.getLastSpokenText());
        // A successful init lets the queued text be spoken; idle delivers the callback.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        page.idle();
        assertEquals("Hello there", engine.getLastSpokenText());
        assertEquals("[_Run(\"OnSpoken()\")]", page.sent.toString());

        // The engine is kept; the stream given by number reaches it
        page.send("App.speak\fAgain\f1\f1\fOnAgain\f4");
        assertEquals(Arrays.asList("Hello there", "Again"), engine.getSpokenTextList());
        assertEquals(4, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));
        // The second request speaks without a new init, because the engine is kept, and its own
        // callback follows the first.
        assertEquals("[_Run(\"OnSpoken()\"), _Run(\"OnAgain()\")]", page.sent.toString());
    }

    @Test
    public void speechInputReportsReadinessResultsAndErrors() throws Exception {
        start();
        // The Partial option asks the recogniser for partial results, as the intent extra below
        // shows.
        String speech = page.send("App.getListObject\fPartial");
        page.send(speech + ".setReadyCallback\fOnReady");
        page.send(speech + ".setResultCallback\fOnHeard");
        page.send(speech + ".setErrorCallback\fOnFailed");
        page.send(speech + ".startListening");
        assertEquals("true", page.send(speech + ".isListening"));
        ShadowSpeechRecognizer recogniser = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(recogniser.getLastRecognizerIntent().getBooleanExtra("android.speech.extra.PARTIAL_RESULTS", false));

        recogniser.triggerOnReadyForSpeech(new Bundle());
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello", "yellow")));
        recogniser.triggerOnPartialResults(heard);
        recogniser.triggerOnEndOfSpeech();
        recogniser.triggerOnResults(heard);
        recogniser.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        page.idle();
        // After the error the object no longer reports that it is listening.
        assertEquals("false", page.send(speech + ".isListening"));
        // Callbacks go through _Call with the object's handle. Partial results end with true and
        // final results with false, and the error code NO_MATCH is reported by name as NoMatch.
        assertEquals("[_Run(\"_Call('OnReady'," + speech + ",[])\"), "
                + "_Run(\"_Call('OnHeard'," + speech + ",[[\\\"hello\\\",\\\"yellow\\\"],true])\"), "
                + "_Run(\"_Call('OnHeard'," + speech + ",[[\\\"hello\\\",\\\"yellow\\\"],false])\"), "
                + "_Run(\"_Call('OnFailed'," + speech + ",[\\\"NoMatch\\\"])\")]", page.sent.toString());

        // The streams muted to start without a beep are unmuted when it fails before it is ready
        String quiet = page.send("App.getListObject\fNoBeep");
        page.send(quiet + ".startListening");
        AudioManager audio = page.activity.getSystemService(AudioManager.class);
        // NoBeep mutes the music stream while recognition starts.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // The error arrives before the ready event, and both the music and system streams must be
        // unmuted again.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC) || audio.isStreamMute(AudioManager.STREAM_SYSTEM));
    }

    // Audio recorder

    @Test
    public void audioRecorderRecordsTheMicrophoneIntoItsFileBetweenStartAndStop() throws Exception {
        start();
        String recorder = page.send("App.getSettings");
        String file = new File(dir, "memo.3gp").getPath();
        page.send(recorder + ".setFile\f" + file);
        page.send(recorder + ".start");
        // The MediaRecorder sits in a private field named recorder of the registered object, so it
        // is reached by reflection.
        java.lang.reflect.Field field = object(recorder).getClass().getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder shadow = shadowOf((MediaRecorder) field.get(object(recorder)));
        // After start the recorder is recording from the microphone into the file given to
        // setFile.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(file, shadow.getOutputPath());
        page.send(recorder + ".stop");
        // stop releases the recorder, and no error is logged for it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals("", errors(recorder));
    }
}
