/*
 * Feeds small hand-written XML answers to the parser factories and checks the objects they build:
 * genre lists, new releases with their tracks, chart entries and session answers. Each test turns
 * a string into a stream with xml and gets its parser the way the app does, either by
 * ParserType.SAX or through getParserAndroid. The release parsers return a SortedSet, which the
 * tests copy into a list to check entries by position. The expected values pin down derived
 * fields: numeric ids, trimmed names, sorted artists, formatted durations and prices, and image
 * and preview URLs built from the ids.
 */
package nl.velrevan.android.ndt.demo.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.velrevan.android.ndt.demo.DataType;
import nl.velrevan.android.ndt.demo.xml.apiauth.ApiAuthResult;
import nl.velrevan.android.ndt.demo.xml.apiauth.ApiAuthResultParserFactory;
import nl.velrevan.android.ndt.demo.xml.format.ReleaseFormat;
import nl.velrevan.android.ndt.demo.xml.genre.GenreDanceTunes;
import nl.velrevan.android.ndt.demo.xml.genre.GenreJuno;
import nl.velrevan.android.ndt.demo.xml.genres.dancetunes.GenresDanceTunesResultParserFactory;
import nl.velrevan.android.ndt.demo.xml.genres.juno.GenresJunoResultParserFactory;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.newrelease.beatport.NewReleasesBeatPortResultParserFactory;
import nl.velrevan.android.ndt.demo.xml.newrelease.dancetunes.NewReleasesDancetunesResultParserFactory;
import nl.velrevan.android.ndt.demo.xml.newrelease.juno.NewReleasesJunoResultParserFactory;
import nl.velrevan.android.ndt.demo.xml.track.Track;

/** The shop's XML answers, read through the parser factories as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class XmlParsersTest {

	private static InputStream xml(String text) {
		// Encodes as UTF-8 explicitly, so the bytes fed to the parser do not depend on the
		// platform's default charset.
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void junoGenresAreReadAndRockIsDropped() {
		List<GenreJuno> genres = GenresJunoResultParserFactory.getParser(ParserType.SAX).parse(xml(
				"<genres><genre><id>0102</id><name> Deep House </name></genre><genre><id>1500</id><name>Rock</name></genre>"
						+ "<genre><id>1203</id><name>Techno</name></genre></genres>")).getGenres();
		// Three genres go in and two come out, because the one named Rock is dropped.
		assertEquals(2, genres.size());
		// The id "0102" is read as the number 102, and the name loses its surrounding spaces.
		assertEquals(102, genres.get(0).getId());
		assertEquals("Deep House", genres.get(0).getName());
		assertEquals("Techno", genres.get(1).getName());
	}

	@Test
	public void junoBundlesGiveReleasesWithTracksAndDerivedUrls() {
		String bundle = "<bundle><title_id>1234567</title_id><product_id>2</product_id><title>Night Drive EP</title>"
				+ "<label>Stub Records</label><release_date>1700000000</release_date>"
				+ "<artists><artist>Artist B</artist><artist>Artist A</artist></artists>"
				+ "<formats><format><id>1</id><type>MP3</type><bit_rate>320</bit_rate></format></formats>"
				+ "<country_prices><format_id>1</format_id><amount>5.99</amount></country_prices>"
				+ "<format_prices><format_price><format_id>1</format_id><currency_code>GBP</currency_code><amount>4.99</amount></format_price></format_prices>"
				+ "<bundle_tracks><bundle_track><bundle_track_id>1</bundle_track_id><track_title>Night Drive</track_title>"
				+ "<track_mix_title>Original Mix</track_mix_title><track_genre_id>102</track_genre_id><track_length>385</track_length>"
				+ "<format_prices><format_price><format_id>1</format_id><currency_code>GBP</currency_code><amount>1.49</amount></format_price></format_prices>"
				+ "</bundle_track></bundle_tracks></bundle>";
		// total_results says 2, and the second bundle, holding only an id and a title, still
		// becomes a release.
		SortedSet<NewReleaseData> read = NewReleasesJunoResultParserFactory.getParserAndroid().parse(xml("<bundles><total_results>2</total_results>"
				+ bundle + "<bundle><title_id>7</title_id><title>Another EP</title></bundle></bundles>")).getNewReleases();
		List<NewReleaseData> releases = new ArrayList<NewReleaseData>(read);
		assertEquals(2, releases.size());
		NewReleaseData release = releases.get(0);
		// A sorted set keeps the releases in the order read, and finds them.
		assertEquals("Another EP", releases.get(1).getTitle());
		assertTrue(read.contains(release));
		// remove returning true shows the set can find an element by its ordering, not only
		// iterate over it.
		assertTrue(read.remove(releases.get(1)));
		assertEquals(1234567, release.getReleaseId());
		assertEquals("Night Drive EP", release.getTitle());
		assertEquals("Stub Records", release.getLabelName());
		// Artists come out sorted, A before B, though the XML lists B first.
		assertEquals("[Artist A, Artist B]", release.getArtistNames().toString());
		// The price is the format price 4.99, not the country price 5.99.
		assertEquals("4.99", release.getPriceUSD());
		// Both image URLs are built from title_id 1234567 and product_id 2, written as "02".
		assertEquals("http://images.juno.co.uk/75/CS1234567-02A-TN.jpg", release.getThumbUrl());
		assertEquals("http://images.juno.co.uk/full/CS1234567-02A-BIG.jpg", release.getLargeThumbUrl());
		Track track = release.getTracks().get(0);
		assertEquals("Night Drive", track.getTitle());
		assertEquals("Original Mix", track.getVersion());
		// track_length is in seconds: 385 = 6 × 60 + 25, shown as "06:25".
		assertEquals("06:25", track.getDuration());
		// The preview URL is built from the title id and the zero-padded product and bundle-track
		// ids.
		assertEquals("http://mp3.juno.co.uk/MP3/SF1234567-02-01-01.mp3", track.getPreviewURL());
		// The track price joins a dollar sign, the amount 1.49 and its format's bit rate and type.
		assertEquals("$1.49(320MP3)", track.getPriceUSD());
	}

	@Test
	public void formatsWithTheSameIdCompareEqual() {
		ReleaseFormat mp3 = new ReleaseFormat();
		mp3.setFormatId(1);
		ReleaseFormat sameId = new ReleaseFormat();
		sameId.setFormatId(1);
		// Formats with the same id compare as 0 in both directions, whatever their other fields
		// hold.
		assertEquals(0, mp3.compareTo(sameId));
		assertEquals(0, sameId.compareTo(mp3));
	}

	@Test
	public void danceTunesGenresAreRead() {
		List<GenreDanceTunes> genres = GenresDanceTunesResultParserFactory.getParserAndroid().parse(xml(
				"<genres><count>1</count><genre><sge_id>12</sge_id><sge_name>House</sge_name></genre></genres>")).getGenres();
		assertEquals(1, genres.size());
		assertEquals(12, genres.get(0).getId());
		assertEquals("House", genres.get(0).getName());
	}

	private static String tune(int id, int album) {
		return "<tune><tun_id>" + id + "</tun_id><title>Tune " + id + "</title><art_name>Artist</art_name><alb_id>" + album
				+ "</alb_id><alb_name>Album " + album + "</alb_name></tune>";
	}

	@Test
	public void danceTunesTracksJoinTheirAlbumWhenAlbumsAlternate() {
		// The albums alternate 10, 20, 10, 20, and the tracks are grouped by album rather than
		// opening a new release at each change. That gives two releases of two tracks each, with
		// tune 1 first in album 10.
		List<NewReleaseData> releases = new ArrayList<NewReleaseData>(NewReleasesDancetunesResultParserFactory.getParserAndroid().parse(
				xml("<new_releases><count>4</count>" + tune(1, 10) + tune(2, 20) + tune(3, 10) + tune(4, 20) + "</new_releases>"),
				DataType.BROWSE).getNewReleases());
		assertEquals(2, releases.size());
		assertEquals(1, releases.get(0).getTracks().get(0).getTuneId());
		assertEquals(2, releases.get(0).getTracks().size());
		assertEquals("Album 20", releases.get(1).getTitle());
		assertEquals(2, releases.get(1).getTracks().size());
	}

	@Test
	public void aBeatPortChartEntryIsAReleaseNamedAfterItsTrack() {
		// A chart track becomes a release of its own, taking its id 77 from the release element
		// and its title from the track's name.
		List<NewReleaseData> releases = new ArrayList<NewReleaseData>(NewReleasesBeatPortResultParserFactory.getParserAndroid().parse(
				xml("<chart><track id=\"5\" url=\"http://preview.example/5.mp3\"><name>Rivet</name>"
						+ "<performer ref=\"Artist\" id=\"3\"><name>Kaspar Wendt</name></performer><release id=\"77\"/></track></chart>"),
				DataType.CHARTS).getNewReleases());
		assertEquals(1, releases.size());
		assertEquals(77, releases.get(0).getReleaseId());
		assertEquals("Rivet", releases.get(0).getTitle());
		assertEquals("Rivet", releases.get(0).getTracks().get(0).getReleaseTitle());
	}

	@Test
	public void sessionAnswerIsRead() {
		ApiAuthResult result = ApiAuthResultParserFactory.getParser(ParserType.SAX)
				.parse(xml("<session><id>abc123</id><validMinutes>30</validMinutes></session>"));
		assertEquals("abc123", result.getSessionId());
		assertEquals(30, result.getSessionValidMinutes());
		assertNull(result.getErrorMessage());
		// An error element fills the error message, which stays null in a normal session answer.
		assertEquals("no session", ApiAuthResultParserFactory.getParser(ParserType.SAX)
				.parse(xml("<session><error>no session</error></session>")).getErrorMessage());
	}

}
