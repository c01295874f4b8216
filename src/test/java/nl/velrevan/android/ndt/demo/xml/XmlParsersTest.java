package nl.velrevan.android.ndt.demo.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.velrevan.android.ndt.demo.xml.apiauth.ApiAuthResult;
import nl.velrevan.android.ndt.demo.xml.apiauth.ApiAuthResultParserFactory;
import nl.velrevan.android.ndt.demo.xml.genre.GenreJuno;
import nl.velrevan.android.ndt.demo.xml.genres.juno.GenresJunoResultParserFactory;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.newrelease.juno.NewReleasesJunoResultParserFactory;
import nl.velrevan.android.ndt.demo.xml.track.Track;

/** The shop's XML answers, read through the parser factories as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class XmlParsersTest {

	private static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void junoGenresAreReadAndRockIsDropped() {
		List<GenreJuno> genres = GenresJunoResultParserFactory.getParser(ParserType.SAX).parse(xml(
				"<genres><genre><id>0102</id><name> Deep House </name></genre><genre><id>1500</id><name>Rock</name></genre>"
						+ "<genre><id>1203</id><name>Techno</name></genre></genres>")).getGenres();
		assertEquals(2, genres.size());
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
				+ "<format_prices><format_price><format_id>1</format_id><currency_code>GBP</currency_code><amount>4.99</amount></format_price></format_prices>"
				+ "<bundle_tracks><bundle_track><bundle_track_id>1</bundle_track_id><track_title>Night Drive</track_title>"
				+ "<track_mix_title>Original Mix</track_mix_title><track_genre_id>102</track_genre_id><track_length>385</track_length>"
				+ "<format_prices><format_price><format_id>1</format_id><currency_code>GBP</currency_code><amount>1.49</amount></format_price></format_prices>"
				+ "</bundle_track></bundle_tracks></bundle>";
		List<NewReleaseData> releases = new ArrayList<NewReleaseData>(NewReleasesJunoResultParserFactory.getParser(ParserType.SAX)
				.parse(xml("<bundles>" + bundle + "<pagination><total_results>1</total_results></pagination></bundles>")).getNewReleases());
		assertEquals(1, releases.size());
		NewReleaseData release = releases.get(0);
		assertEquals(1234567, release.getReleaseId());
		assertEquals("Night Drive EP", release.getTitle());
		assertEquals("Stub Records", release.getLabelName());
		assertEquals("[Artist A, Artist B]", release.getArtistNames().toString());
		assertEquals("4.99", release.getPriceUSD());
		assertEquals("http://images.juno.co.uk/75/CS1234567-02A-TN.jpg", release.getThumbUrl());
		assertEquals("http://images.juno.co.uk/full/CS1234567-02A-BIG.jpg", release.getLargeThumbUrl());
		Track track = release.getTracks().get(0);
		assertEquals("Night Drive", track.getTitle());
		assertEquals("Original Mix", track.getVersion());
		assertEquals("06:25", track.getDuration());
		assertEquals("http://mp3.juno.co.uk/MP3/SF1234567-02-01-01.mp3", track.getPreviewURL());
	}

	@Test
	public void sessionAnswerIsRead() {
		ApiAuthResult result = ApiAuthResultParserFactory.getParser(ParserType.SAX)
				.parse(xml("<session><id>abc123</id><validMinutes>30</validMinutes></session>"));
		assertEquals("abc123", result.getSessionId());
		assertEquals(30, result.getSessionValidMinutes());
		assertNull(result.getErrorMessage());
		assertEquals("no session", ApiAuthResultParserFactory.getParser(ParserType.SAX)
				.parse(xml("<session><error>no session</error></session>")).getErrorMessage());
	}

}
