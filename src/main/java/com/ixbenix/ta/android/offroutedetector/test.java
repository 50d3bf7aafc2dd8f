/*
 * Builds a fixed, ordered list of 380 latitude/longitude points, passes it to an OffRouteDetector,
 * asks the detector about one hard-coded position and prints the boolean it returns. Control runs
 * straight through main: loadGeoPoints creates and fills the list, the detector is built from that
 * finished list, and only then is trackOnRoute called with a single GeoPoint. The only state
 * shared between the steps is the list handed to the constructor. Nothing is read from
 * command-line arguments, files or a live location source. The queried position lies several
 * kilometres from every listed point.
 */
package com.ixbenix.ta.android.offroutedetector;

import com.ixbenix.ta.android.json.GeoPoint;

import java.util.ArrayList;

/**
 * Holds only static members and is never instantiated. It runs as a plain program through main and
 * reports by printing to standard output; it does not assert anything, and it carries no
 * test-framework annotations.
 */
public class test {

	/**
	 * Ignores args entirely. Both the route and the queried position are fixed in code, so every
	 * run gives the detector the same inputs. Any exception thrown while loading points or inside
	 * the detector leaves main before the result line is printed.
	 */
	public static void main(String[] args) {
		//test data
		System.out.println("loading geo points..");
		// loadGeoPoints returns a newly created list holding 380 points, none of them null.
		// Nothing in this program adds to it, removes from it or reorders it afterwards, so the
		// detector receives exactly this sequence.
		ArrayList<GeoPoint> geoPoints = loadGeoPoints();
		
		// init detector
		System.out.println ("init OffRouteDetector...");
		// The list has to be fully populated before this line because the constructor receives it
		// as its only input. The detector is built once and queried once. Using a different route
		// means loading a different list before this call.
		OffRouteDetector offRouteDetector = new OffRouteDetector(geoPoints);
		
		
		//your gps tracking coords
		double myLatitude = 43.6260906645898;
		// Each coordinate is the final route point (43.6559906645898, -79.3862065672875) shifted
		// by exactly 0.0299 degrees. Latitude: 43.6559906645898 - 0.0299 = 43.6260906645898, to
		// the south. Longitude: -79.3862065672875 + 0.0299 = -79.3563065672875, to the east. At
		// about 111 km per degree of latitude and about 80.5 km per degree of longitude at this
		// latitude, that is roughly 3.3 km south and 2.4 km east, about 4.1 km in a straight line.
		double myLongitude = -79.3563065672875;
		
	
		// No route point comes closer than about 3 km to the queried position. Every listed
		// latitude is at least 43.64793, which is 0.0218 degrees or about 2.4 km further north.
		// Every listed longitude is at most -79.38019, which is 0.0239 degrees or about 1.9 km
		// further west. Combining 2.4 km and 1.9 km at right angles gives at least about 3.1 km.
		// The printed value is whatever trackOnRoute returns for this one position.
		System.out.println ("check if on route...");
		
		// check status
		boolean isOnroute = offRouteDetector.trackOnRoute(new GeoPoint(myLatitude, myLongitude));
		//print results
		System.out.println ("is on route? " + isOnroute);

	}
	
	
	/**
	 * Builds the route as a fresh list on each call, so a caller can change its list without
	 * affecting any other call. It takes no input and always returns the same 380 non-null points.
	 * Each point is created with latitude first and longitude second, the same argument order main
	 * uses for the queried position.
	 */
	private static ArrayList<GeoPoint> loadGeoPoints() {
		// ArrayList keeps insertion order, so the order of the add calls below is the order of the
		// route. Reordering, dropping or repeating a line changes the path the detector receives.
		// The default capacity grows automatically as the 380 points are appended.
		ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		
		
		// The route starts at its easternmost point. Over the first four points it rises about 15
		// m north and drifts about 5 m west. Consecutive points here are only a couple of metres
		// apart: the first two differ by 0.0000049 degrees of latitude and 0.000024 of longitude,
		// about 0.5 m and 1.9 m.
		geoPoints.add(new GeoPoint(43.64852093920521,-79.38019037246704));
		geoPoints.add(new GeoPoint(43.648570429920845,-79.38021451234818));
		geoPoints.add(new GeoPoint(43.64862089100066,-79.38023865222931));
		geoPoints.add(new GeoPoint(43.64865534036735,-79.38025474548346));
		// From here on both latitude and longitude decrease. The route therefore runs
		// west-southwest, about 80 m south and 263 m west in total, down to its southernmost point
		// at 43.64793, -79.38352.
		geoPoints.add(new GeoPoint(43.648638843489984,-79.380317106843));
		geoPoints.add(new GeoPoint(43.648633021061606,-79.38035264611244));
		geoPoints.add(new GeoPoint(43.64862719863266,-79.38037745654583));
		geoPoints.add(new GeoPoint(43.64861992059569,-79.38040293753147));
		geoPoints.add(new GeoPoint(43.64861652417811,-79.38042305409908));
		geoPoints.add(new GeoPoint(43.64861167215271,-79.38044115900993));
		geoPoints.add(new GeoPoint(43.648607305329506,-79.38045859336853));
		geoPoints.add(new GeoPoint(43.64860487931646,-79.38047602772713));
		geoPoints.add(new GeoPoint(43.64860293850597,-79.38049547374249));
		geoPoints.add(new GeoPoint(43.64859857168212,-79.38051357865334));
		geoPoints.add(new GeoPoint(43.64859566046604,-79.3805256485939));
		geoPoints.add(new GeoPoint(43.648591293641694,-79.38055045902735));
		geoPoints.add(new GeoPoint(43.64858595641145,-79.3805779516697));
		geoPoints.add(new GeoPoint(43.64857722276099,-79.38061080873018));
		geoPoints.add(new GeoPoint(43.64856945951504,-79.38064835965639));
		geoPoints.add(new GeoPoint(43.648558785050234,-79.38068389892578));
		geoPoints.add(new GeoPoint(43.64855005139583,-79.38072681427002));
		geoPoints.add(new GeoPoint(43.648539862130725,-79.38076972961431));
		geoPoints.add(new GeoPoint(43.648526761644455,-79.38083410263062));
		geoPoints.add(new GeoPoint(43.648510264731804,-79.38089847564697));
		geoPoints.add(new GeoPoint(43.6485025014772,-79.38094541430473));
		geoPoints.add(new GeoPoint(43.64849764944259,-79.38098430633545));
		geoPoints.add(new GeoPoint(43.64848503415073,-79.38102319836617));
		geoPoints.add(new GeoPoint(43.64847727089287,-79.38107013702393));
		geoPoints.add(new GeoPoint(43.648465626004196,-79.38111573457718));
		geoPoints.add(new GeoPoint(43.648455921928615,-79.381173402071));
		geoPoints.add(new GeoPoint(43.648443306627975,-79.38121229410177));
		// This step is wider than its neighbours. It moves 0.0000252 degrees of latitude and
		// 0.0001006 of longitude from the previous point, about 2.8 m and 8.1 m, or roughly 8.6 m
		// in all. Many steps in this run cover only a few metres.
		geoPoints.add(new GeoPoint(43.64841807601878,-79.38131287693977));
		geoPoints.add(new GeoPoint(43.648398667850614,-79.38140541315079));
		geoPoints.add(new GeoPoint(43.64838217090278,-79.3814805150032));
		geoPoints.add(new GeoPoint(43.64836955558664,-79.38153818249702));
		geoPoints.add(new GeoPoint(43.64835694026788,-79.38161328434944));
		geoPoints.add(new GeoPoint(43.64834044330857,-79.3816950917244));
		geoPoints.add(new GeoPoint(43.64831618306608,-79.38177421689034));
		geoPoints.add(new GeoPoint(43.64828998199314,-79.38189759850502));
		geoPoints.add(new GeoPoint(43.64827542583658,-79.38196331262589));
		geoPoints.add(new GeoPoint(43.64826086967649,-79.38205316662788));
		geoPoints.add(new GeoPoint(43.64824437269079,-79.38211753964424));
		geoPoints.add(new GeoPoint(43.64822496446652,-79.38218861818314));
		geoPoints.add(new GeoPoint(43.648209437882585,-79.38226774334908));
		geoPoints.add(new GeoPoint(43.648192940882765,-79.38233345746994));
		geoPoints.add(new GeoPoint(43.648181295939,-79.38240319490433));
		geoPoints.add(new GeoPoint(43.64815218356966,-79.38252925872803));
		geoPoints.add(new GeoPoint(43.64813665696692,-79.38260167837143));
		geoPoints.add(new GeoPoint(43.64811724870787,-79.38267812132835));
		geoPoints.add(new GeoPoint(43.64811045581569,-79.38271567225456));
		geoPoints.add(new GeoPoint(43.64809395878869,-79.38277870416641));
		geoPoints.add(new GeoPoint(43.64808231382572,-79.38285380601883));
		geoPoints.add(new GeoPoint(43.64806484637701,-79.38293695449829));
		geoPoints.add(new GeoPoint(43.64803767478008,-79.38304156064987));
		geoPoints.add(new GeoPoint(43.64800856234115,-79.38315823674202));
		geoPoints.add(new GeoPoint(43.64797750905739,-79.38330173492432));
		geoPoints.add(new GeoPoint(43.647947426173445,-79.38343182206154));
		geoPoints.add(new GeoPoint(43.647928988269385,-79.38352033495903));
		// First turn: latitude starts rising while longitude keeps falling slowly. From the
		// southernmost point the route runs north-northwest, about 286 m north and 89 m west,
		// until 43.65050, -79.38462.
		geoPoints.add(new GeoPoint(43.64799206528613,-79.38354581594467));
		geoPoints.add(new GeoPoint(43.648047378923266,-79.38357129693031));
		geoPoints.add(new GeoPoint(43.64809978126931,-79.38359543681145));
		geoPoints.add(new GeoPoint(43.64815218356966,-79.38361689448357));
		// One of the wider steps: 0.0001045 degrees of latitude and 0.0000443 of longitude from
		// the previous point, about 11.6 m north and 3.6 m west, roughly 12 m. The next step is
		// similar, about 11 m.
		geoPoints.add(new GeoPoint(43.64825698803321,-79.38366115093231));
		geoPoints.add(new GeoPoint(43.64835791067713,-79.38370406627661));
		geoPoints.add(new GeoPoint(43.64845495152095,-79.38374564051634));
		geoPoints.add(new GeoPoint(43.64849959025647,-79.38376307487488));
		geoPoints.add(new GeoPoint(43.648554903426216,-79.38378855586052));
		geoPoints.add(new GeoPoint(43.648605364519085,-79.38381001353264));
		geoPoints.add(new GeoPoint(43.64865000314283,-79.38382878899574));
		geoPoints.add(new GeoPoint(43.648738309887705,-79.38386231660843));
		geoPoints.add(new GeoPoint(43.648784889217325,-79.38388243317604));
		geoPoints.add(new GeoPoint(43.64881691248547,-79.38390254974365));
		geoPoints.add(new GeoPoint(43.64884699493396,-79.38391327857971));
		geoPoints.add(new GeoPoint(43.648860580550895,-79.38392400741577));
		geoPoints.add(new GeoPoint(43.6488761069665,-79.38393071293831));
		geoPoints.add(new GeoPoint(43.64890133738333,-79.38394546508789));
		geoPoints.add(new GeoPoint(43.648910070986666,-79.38394948840141));
		geoPoints.add(new GeoPoint(43.648932390189465,-79.38396289944649));
		geoPoints.add(new GeoPoint(43.648962472580095,-79.38397228717804));
		geoPoints.add(new GeoPoint(43.648989643758696,-79.3839843571186));
		geoPoints.add(new GeoPoint(43.64902943010517,-79.3840017914772));
		geoPoints.add(new GeoPoint(43.649093648836626,-79.38402326879446));
		geoPoints.add(new GeoPoint(43.64913731670084,-79.38404204425757));
		geoPoints.add(new GeoPoint(43.64917984166468,-79.38406348228455));
		geoPoints.add(new GeoPoint(43.649232243022745,-79.38408762216568));
		geoPoints.add(new GeoPoint(43.64927396999741,-79.38410237431526));
		geoPoints.add(new GeoPoint(43.64932637127336,-79.38412249088287));
		geoPoints.add(new GeoPoint(43.64937683171809,-79.38414663076401));
		geoPoints.add(new GeoPoint(43.64940691388613,-79.38415467739105));
		geoPoints.add(new GeoPoint(43.64945446308877,-79.38417747616768));
		geoPoints.add(new GeoPoint(43.649502012253755,-79.38419491052628));
		geoPoints.add(new GeoPoint(43.64955247255093,-79.38421905040741));
		geoPoints.add(new GeoPoint(43.64959516969235,-79.3842351436615));
		geoPoints.add(new GeoPoint(43.64963398524913,-79.38424721360207));
		geoPoints.add(new GeoPoint(43.64968250465983,-79.38427269458771));
		geoPoints.add(new GeoPoint(43.6497184089985,-79.3842901289463));
		geoPoints.add(new GeoPoint(43.64974946138221,-79.38430488109589));
		geoPoints.add(new GeoPoint(43.64977663220479,-79.38431560993195));
		geoPoints.add(new GeoPoint(43.649816418029964,-79.38433170318604));
		geoPoints.add(new GeoPoint(43.64986881883265,-79.38435316085815));
		geoPoints.add(new GeoPoint(43.64991151574919,-79.38436791300774));
		geoPoints.add(new GeoPoint(43.64993868649847,-79.38438266515732));
		geoPoints.add(new GeoPoint(43.64996779800191,-79.38439875841141));
		geoPoints.add(new GeoPoint(43.65000661331786,-79.38441216945648));
		geoPoints.add(new GeoPoint(43.65004057669875,-79.38442692160606));
		geoPoints.add(new GeoPoint(43.65006871777121,-79.38444033265114));
		geoPoints.add(new GeoPoint(43.65008424387453,-79.38444837927818));
		geoPoints.add(new GeoPoint(43.65011189973611,-79.38445776700974));
		geoPoints.add(new GeoPoint(43.65013082216037,-79.38446313142776));
		geoPoints.add(new GeoPoint(43.650146833437766,-79.38447117805481));
		geoPoints.add(new GeoPoint(43.650163329900934,-79.3844772130251));
		geoPoints.add(new GeoPoint(43.65018273749889,-79.38448525965214));
		geoPoints.add(new GeoPoint(43.650201174711114,-79.3844959884882));
		geoPoints.add(new GeoPoint(43.650214760021775,-79.38450135290623));
		geoPoints.add(new GeoPoint(43.65023562317144,-79.38451074063778));
		geoPoints.add(new GeoPoint(43.65025357517814,-79.38451677560806));
		geoPoints.add(new GeoPoint(43.650268130855295,-79.38452415168285));
		geoPoints.add(new GeoPoint(43.6502841420961,-79.38452616333961));
		geoPoints.add(new GeoPoint(43.65030743116602,-79.38453555107117));
		geoPoints.add(new GeoPoint(43.6503205312639,-79.3845422565937));
		geoPoints.add(new GeoPoint(43.650336057302106,-79.3845496326685));
		geoPoints.add(new GeoPoint(43.65035400927878,-79.38455633819103));
		geoPoints.add(new GeoPoint(43.65037147606176,-79.38456505537033));
		geoPoints.add(new GeoPoint(43.65038700208679,-79.38457377254963));
		geoPoints.add(new GeoPoint(43.65040543923631,-79.38458047807217));
		geoPoints.add(new GeoPoint(43.650433094949975,-79.38458852469921));
		geoPoints.add(new GeoPoint(43.65044668020817,-79.38459724187851));
		geoPoints.add(new GeoPoint(43.65046075065092,-79.38459992408752));
		geoPoints.add(new GeoPoint(43.65047045440262,-79.38460260629654));
		geoPoints.add(new GeoPoint(43.650480158152774,-79.38461065292358));
		geoPoints.add(new GeoPoint(43.65049811008637,-79.38461869955063));
		// Second turn: latitude now edges down while longitude keeps falling. The route bends
		// west-southwest for about 118 m west and 41 m south, ending at 43.65013, -79.38608.
		geoPoints.add(new GeoPoint(43.65048889152653,-79.38465356826782));
		geoPoints.add(new GeoPoint(43.650479187777826,-79.38469380140305));
		geoPoints.add(new GeoPoint(43.650476276652896,-79.38471928238869));
		geoPoints.add(new GeoPoint(43.650465602526964,-79.3847581744194));
		geoPoints.add(new GeoPoint(43.65045201727307,-79.38480511307716));
		geoPoints.add(new GeoPoint(43.65044037276726,-79.38483864068985));
		geoPoints.add(new GeoPoint(43.65042872825921,-79.38488557934761));
		geoPoints.add(new GeoPoint(43.65041708374889,-79.38492313027382));
		geoPoints.add(new GeoPoint(43.65041029111683,-79.38495799899101));
		geoPoints.add(new GeoPoint(43.65039864660293,-79.3849928677082));
		geoPoints.add(new GeoPoint(43.650388942839626,-79.38504114747047));
		geoPoints.add(new GeoPoint(43.65038215020441,-79.38507735729218));
		geoPoints.add(new GeoPoint(43.65036856493161,-79.38511356711388));
		geoPoints.add(new GeoPoint(43.65035983154032,-79.38514709472656));
		geoPoints.add(new GeoPoint(43.6503530389018,-79.38519939780235));
		geoPoints.add(new GeoPoint(43.6503413943768,-79.38523426651955));
		geoPoints.add(new GeoPoint(43.650336542490734,-79.38526377081871));
		geoPoints.add(new GeoPoint(43.650326838717405,-79.38529059290886));
		geoPoints.add(new GeoPoint(43.65031616456491,-79.38532948493958));
		geoPoints.add(new GeoPoint(43.65030549041056,-79.38536435365677));
		geoPoints.add(new GeoPoint(43.65029869776588,-79.3854059278965));
		geoPoints.add(new GeoPoint(43.65028802360839,-79.38545018434525));
		geoPoints.add(new GeoPoint(43.650273467936046,-79.38549309968948));
		geoPoints.add(new GeoPoint(43.65027152717944,-79.38551589846611));
		geoPoints.add(new GeoPoint(43.65026182339563,-79.38555344939232));
		geoPoints.add(new GeoPoint(43.65025114923158,-79.385586977005));
		geoPoints.add(new GeoPoint(43.650246297338214,-79.38561111688614));
		geoPoints.add(new GeoPoint(43.650236593550304,-79.38565269112587));
		geoPoints.add(new GeoPoint(43.65022494900274,-79.38569158315659));
		geoPoints.add(new GeoPoint(43.65021718596978,-79.38573852181435));
		geoPoints.add(new GeoPoint(43.650209908125454,-79.38576065003872));
		geoPoints.add(new GeoPoint(43.650207482177166,-79.38577674329281));
		geoPoints.add(new GeoPoint(43.65019874876247,-79.38580691814423));
		geoPoints.add(new GeoPoint(43.6501919561057,-79.38583172857761));
		geoPoints.add(new GeoPoint(43.6501851634482,-79.38585989177227));
		geoPoints.add(new GeoPoint(43.65017740041007,-79.38588604331017));
		geoPoints.add(new GeoPoint(43.650172063320795,-79.38590548932552));
		geoPoints.add(new GeoPoint(43.65016672623104,-79.38592962920666));
		geoPoints.add(new GeoPoint(43.650157507620364,-79.38596449792385));
		geoPoints.add(new GeoPoint(43.650148289008236,-79.38599668443203));
		geoPoints.add(new GeoPoint(43.65014343710657,-79.38602149486542));
		geoPoints.add(new GeoPoint(43.6501371296338,-79.38604831695557));
		geoPoints.add(new GeoPoint(43.65012742582823,-79.38608452677727));
		// Third turn, and another wide step: 0.0000975 degrees of latitude and 0.0000496 of
		// longitude from the previous point, about 10.8 m north and 4.0 m west, roughly 11.5 m.
		// From here the route runs north-northwest, about 523 m north and 165 m west. This is the
		// longest of its runs between turns and reaches the westernmost point, 43.65483,
		// -79.38813.
		geoPoints.add(new GeoPoint(43.65022494900274,-79.38613414764404));
		// This latitude matches a point in the west-southwest run exactly, but that point's
		// longitude is about 0.00085 degrees, or 68 m, further east. The same happens with the
		// next few latitudes and with pairs elsewhere in the list. Only the full
		// latitude-longitude pair tells two points apart.
		geoPoints.add(new GeoPoint(43.65031616456491,-79.3861797451973));
		geoPoints.add(new GeoPoint(43.65036662417811,-79.38619583845139));
		geoPoints.add(new GeoPoint(43.65038603171034,-79.38621193170547));
		geoPoints.add(new GeoPoint(43.65040932074077,-79.38621997833252));
		geoPoints.add(new GeoPoint(43.65043455051352,-79.38623070716858));
		geoPoints.add(new GeoPoint(43.650479187777826,-79.38624948263168));
		geoPoints.add(new GeoPoint(43.65051606201462,-79.38627630472183));
		geoPoints.add(new GeoPoint(43.65054711398592,-79.38628703355789));
		geoPoints.add(new GeoPoint(43.65057622519446,-79.38629239797592));
		geoPoints.add(new GeoPoint(43.65061698086268,-79.38631385564804));
		geoPoints.add(new GeoPoint(43.650675203197906,-79.38634067773819));
		geoPoints.add(new GeoPoint(43.650733425476695,-79.38636481761932));
		geoPoints.add(new GeoPoint(43.65078000325909,-79.38638091087341));
		geoPoints.add(new GeoPoint(43.65082658100535,-79.3863970041275));
		geoPoints.add(new GeoPoint(43.650871217978285,-79.38642382621765));
		geoPoints.add(new GeoPoint(43.650964373293206,-79.38645333051682));
		geoPoints.add(new GeoPoint(43.65102259529167,-79.386485517025));
		geoPoints.add(new GeoPoint(43.651076935772636,-79.38651502132416));
		geoPoints.add(new GeoPoint(43.65113709839066,-79.38653379678726));
		geoPoints.add(new GeoPoint(43.65120890530746,-79.38656330108648));
		geoPoints.add(new GeoPoint(43.651257423445884,-79.38658475875854));
		geoPoints.add(new GeoPoint(43.6513059415451,-79.38660621643066));
		geoPoints.add(new GeoPoint(43.65135057816177,-79.38662096858025));
		geoPoints.add(new GeoPoint(43.65138260006199,-79.38663572072983));
		geoPoints.add(new GeoPoint(43.65141171086556,-79.3866491317749));
		geoPoints.add(new GeoPoint(43.65145440668527,-79.386667907238));
		geoPoints.add(new GeoPoint(43.65149225068191,-79.38668131828308));
		geoPoints.add(new GeoPoint(43.65152912429671,-79.38670545816422));
		geoPoints.add(new GeoPoint(43.65156405717409,-79.38671618700027));
		geoPoints.add(new GeoPoint(43.65159413824665,-79.38673362135887));
		geoPoints.add(new GeoPoint(43.65162324894767,-79.38675105571747));
		geoPoints.add(new GeoPoint(43.651653329990594,-79.38676714897156));
		geoPoints.add(new GeoPoint(43.65168632208483,-79.38677653670311));
		geoPoints.add(new GeoPoint(43.65171931416098,-79.3867926299572));
		geoPoints.add(new GeoPoint(43.65174454338342,-79.38680738210678));
		geoPoints.add(new GeoPoint(43.65179597215023,-79.38682615756989));
		geoPoints.add(new GeoPoint(43.65184837122583,-79.38685163855553));
		geoPoints.add(new GeoPoint(43.65189494814357,-79.38686907291412));
		geoPoints.add(new GeoPoint(43.65191241447837,-79.38687846064568));
		geoPoints.add(new GeoPoint(43.65193376221404,-79.38688784837723));
		geoPoints.add(new GeoPoint(43.65195608029324,-79.38689723610878));
		geoPoints.add(new GeoPoint(43.65198033906555,-79.38690394163132));
		geoPoints.add(new GeoPoint(43.65200653852862,-79.38691735267639));
		geoPoints.add(new GeoPoint(43.65203079728055,-79.38692808151245));
		geoPoints.add(new GeoPoint(43.65205117462462,-79.38693478703499));
		geoPoints.add(new GeoPoint(43.65207640370765,-79.38694283366203));
		geoPoints.add(new GeoPoint(43.65210745487224,-79.38696160912514));
		geoPoints.add(new GeoPoint(43.652139476368916,-79.38697636127472));
		geoPoints.add(new GeoPoint(43.65216761645796,-79.3869897723198));
		geoPoints.add(new GeoPoint(43.65221613382188,-79.38700720667839));
		geoPoints.add(new GeoPoint(43.65223748144959,-79.38701391220093));
		geoPoints.add(new GeoPoint(43.65225688837729,-79.387027323246));
		geoPoints.add(new GeoPoint(43.65229279117701,-79.38704073429108));
		geoPoints.add(new GeoPoint(43.6523209311942,-79.38705682754517));
		geoPoints.add(new GeoPoint(43.652347130508716,-79.38706621527672));
		geoPoints.add(new GeoPoint(43.65238012222182,-79.38708633184433));
		// Another wide step: 0.0000999 degrees of latitude and 0.0000322 of longitude from the
		// previous point, about 11.1 m north and 2.6 m west, roughly 11.4 m.
		geoPoints.add(new GeoPoint(43.65248006759507,-79.38711851835257));
		geoPoints.add(new GeoPoint(43.65251111855096,-79.38714265823364));
		geoPoints.add(new GeoPoint(43.65252858470661,-79.38714802265167));
		geoPoints.add(new GeoPoint(43.65254993222323,-79.3871520459652));
		geoPoints.add(new GeoPoint(43.65257710177891,-79.38716411590576));
		geoPoints.add(new GeoPoint(43.65259359757458,-79.3871721625328));
		geoPoints.add(new GeoPoint(43.652676076484916,-79.38719630241394));
		geoPoints.add(new GeoPoint(43.65270712733943,-79.38720971345901));
		geoPoints.add(new GeoPoint(43.65273817817793,-79.3872258067131));
		geoPoints.add(new GeoPoint(43.652773110352044,-79.3872418999672));
		geoPoints.add(new GeoPoint(43.6528158052039,-79.38725531101227));
		geoPoints.add(new GeoPoint(43.652852678006106,-79.38727408647537));
		geoPoints.add(new GeoPoint(43.6528817880971,-79.38728749752045));
		geoPoints.add(new GeoPoint(43.65292254220079,-79.38730627298355));
		geoPoints.add(new GeoPoint(43.652965236946436,-79.38732504844666));
		geoPoints.add(new GeoPoint(43.65300210965687,-79.3873330950737));
		geoPoints.add(new GeoPoint(43.6530486856798,-79.38736528158188));
		geoPoints.add(new GeoPoint(43.65310496499267,-79.38739210367203));
		geoPoints.add(new GeoPoint(43.65313407496138,-79.38740283250809));
		geoPoints.add(new GeoPoint(43.65318841353187,-79.38742697238922));
		geoPoints.add(new GeoPoint(43.653242752053224,-79.38744574785233));
		geoPoints.add(new GeoPoint(43.65328544657122,-79.38746720552444));
		geoPoints.add(new GeoPoint(43.65332231908506,-79.38748598098755));
		geoPoints.add(new GeoPoint(43.65336501354647,-79.38750475645065));
		geoPoints.add(new GeoPoint(43.65341352994307,-79.38752621412277));
		geoPoints.add(new GeoPoint(43.65345622433964,-79.38754498958588));
		geoPoints.add(new GeoPoint(43.653528028483635,-79.38757181167603));
		geoPoints.add(new GeoPoint(43.653574604098694,-79.38759058713913));
		geoPoints.add(new GeoPoint(43.65367357716073,-79.38762813806534));
		geoPoints.add(new GeoPoint(43.65372015266289,-79.38764691352844));
		geoPoints.add(new GeoPoint(43.65376672812895,-79.38767105340958));
		geoPoints.add(new GeoPoint(43.653819125485086,-79.38769519329071));
		geoPoints.add(new GeoPoint(43.65386570087438,-79.38771665096283));
		geoPoints.add(new GeoPoint(43.65391421686649,-79.38773542642593));
		geoPoints.add(new GeoPoint(43.65398990173588,-79.38777297735214));
		geoPoints.add(new GeoPoint(43.654046180166695,-79.38779443502426));
		geoPoints.add(new GeoPoint(43.65412186486978,-79.38782662153244));
		geoPoints.add(new GeoPoint(43.65418396506775,-79.38786149024963));
		geoPoints.add(new GeoPoint(43.65423442143131,-79.38787758350372));
		geoPoints.add(new GeoPoint(43.65430331370541,-79.38791178166872));
		geoPoints.add(new GeoPoint(43.65438288312236,-79.38794961548416));
		geoPoints.add(new GeoPoint(43.654489613543774,-79.38799157738691));
		geoPoints.add(new GeoPoint(43.65453133686584,-79.38800901174551));
		geoPoints.add(new GeoPoint(43.6545682086147,-79.3880264461041));
		geoPoints.add(new GeoPoint(43.654606050649214,-79.3880438804627));
		geoPoints.add(new GeoPoint(43.654680764339645,-79.38807472586637));
		geoPoints.add(new GeoPoint(43.654732675745144,-79.38809283077723));
		geoPoints.add(new GeoPoint(43.6547913792431,-79.38811898231506));
		geoPoints.add(new GeoPoint(43.654828250832324,-79.38813373446465));
		// Fourth turn: longitude now increases, so the route doubles back east for about 82 m
		// while latitude rises only about 20 m, up to 43.65501, -79.38711. Into this point
		// latitude actually dips by about 0.000001 degrees, roughly 0.1 m.
		geoPoints.add(new GeoPoint(43.65482728052763,-79.38806802034378));
		geoPoints.add(new GeoPoint(43.654834072660115,-79.38802242279053));
		geoPoints.add(new GeoPoint(43.654832132050906,-79.38797682523727));
		geoPoints.add(new GeoPoint(43.65483601326927,-79.38793525099754));
		geoPoints.add(new GeoPoint(43.654843775705196,-79.38790172338486));
		geoPoints.add(new GeoPoint(43.65485444905299,-79.38786417245865));
		geoPoints.add(new GeoPoint(43.65485930057408,-79.38782125711441));
		geoPoints.add(new GeoPoint(43.65486900361509,-79.3877837061882));
		geoPoints.add(new GeoPoint(43.65488064726225,-79.3877300620079));
		geoPoints.add(new GeoPoint(43.65488549878121,-79.38768446445465));
		geoPoints.add(new GeoPoint(43.654896172121596,-79.38764423131943));
		geoPoints.add(new GeoPoint(43.65490199394282,-79.38759863376617));
		geoPoints.add(new GeoPoint(43.65490975637023,-79.38757851719856));
		geoPoints.add(new GeoPoint(43.65491169697692,-79.38756242394447));
		geoPoints.add(new GeoPoint(43.65492431091892,-79.38750073313713));
		geoPoints.add(new GeoPoint(43.654930132737434,-79.387476593256));
		geoPoints.add(new GeoPoint(43.65493692485829,-79.3874242901802));
		geoPoints.add(new GeoPoint(43.65494371697838,-79.38739478588104));
		geoPoints.add(new GeoPoint(43.65495536061104,-79.38736394047737));
		geoPoints.add(new GeoPoint(43.65496021212397,-79.38733980059624));
		geoPoints.add(new GeoPoint(43.65496506363651,-79.3873143196106));
		geoPoints.add(new GeoPoint(43.65497088545107,-79.38728213310242));
		geoPoints.add(new GeoPoint(43.65498058847404,-79.38722312450409));
		geoPoints.add(new GeoPoint(43.654990291495466,-79.38719764351845));
		geoPoints.add(new GeoPoint(43.65499708360952,-79.38716813921928));
		geoPoints.add(new GeoPoint(43.65500969753357,-79.387106448412));
		// Fifth turn, back to north-northwest: about 80 m north and 23 m west, up to 43.65573,
		// -79.38740. The step into this point is about 5.2 m north and 1.2 m west.
		geoPoints.add(new GeoPoint(43.655056271999506,-79.38712120056152));
		geoPoints.add(new GeoPoint(43.6550747077156,-79.38712388277054));
		geoPoints.add(new GeoPoint(43.655094113726456,-79.3871346116066));
		geoPoints.add(new GeoPoint(43.65511643063116,-79.38714534044266));
		geoPoints.add(new GeoPoint(43.65513389602907,-79.38715070486069));
		geoPoints.add(new GeoPoint(43.65515330202079,-79.38716009259224));
		geoPoints.add(new GeoPoint(43.655172708006226,-79.38716813921928));
		geoPoints.add(new GeoPoint(43.65518726249121,-79.38717484474182));
		geoPoints.add(new GeoPoint(43.65520278727129,-79.38718155026436));
		geoPoints.add(new GeoPoint(43.65524742099167,-79.38719362020493));
		geoPoints.add(new GeoPoint(43.65526003486315,-79.38719898462296));
		geoPoints.add(new GeoPoint(43.65527652992186,-79.38720434904099));
		geoPoints.add(new GeoPoint(43.65529108438165,-79.38721105456352));
		geoPoints.add(new GeoPoint(43.65530466854095,-79.38721910119057));
		geoPoints.add(new GeoPoint(43.655320193290706,-79.38722178339958));
		geoPoints.add(new GeoPoint(43.65533571803641,-79.38722983002663));
		geoPoints.add(new GeoPoint(43.655352213074316,-79.38723653554916));
		geoPoints.add(new GeoPoint(43.65536967840365,-79.3872432410717));
		geoPoints.add(new GeoPoint(43.6553842328409,-79.38724994659424));
		geoPoints.add(new GeoPoint(43.65540363875171,-79.38725799322128));
		geoPoints.add(new GeoPoint(43.65541625259036,-79.38726469874382));
		geoPoints.add(new GeoPoint(43.65544342084927,-79.3872781097889));
		geoPoints.add(new GeoPoint(43.65546088615207,-79.38728615641594));
		geoPoints.add(new GeoPoint(43.65547738115562,-79.38729152083397));
		geoPoints.add(new GeoPoint(43.65549387615462,-79.3872982263565));
		geoPoints.add(new GeoPoint(43.655514252323606,-79.38730627298355));
		geoPoints.add(new GeoPoint(43.65553268789912,-79.3873156607151));
		geoPoints.add(new GeoPoint(43.65554821258991,-79.38732236623764));
		geoPoints.add(new GeoPoint(43.655562766983856,-79.38732907176018));
		geoPoints.add(new GeoPoint(43.65557732137429,-79.38733577728271));
		geoPoints.add(new GeoPoint(43.6555879945917,-79.38733980059624));
		geoPoints.add(new GeoPoint(43.65560448956032,-79.38734650611877));
		geoPoints.add(new GeoPoint(43.655619043940646,-79.3873518705368));
		geoPoints.add(new GeoPoint(43.65563262802575,-79.38735991716385));
		geoPoints.add(new GeoPoint(43.655678231717594,-79.38738137483602));
		geoPoints.add(new GeoPoint(43.65573353827611,-79.38740015029907));
		// Last turn: longitude rises again, so the final run heads east, about 96 m east and 29 m
		// north.
		geoPoints.add(new GeoPoint(43.655743241175855,-79.3873693048954));
		geoPoints.add(new GeoPoint(43.65575585494319,-79.38732504844666));
		geoPoints.add(new GeoPoint(43.65576070639148,-79.387296885252));
		geoPoints.add(new GeoPoint(43.655765557839345,-79.38728213310242));
		geoPoints.add(new GeoPoint(43.655769438997375,-79.38725799322128));
		geoPoints.add(new GeoPoint(43.65577332015513,-79.38723787665367));
		geoPoints.add(new GeoPoint(43.655780112180615,-79.38721105456352));
		geoPoints.add(new GeoPoint(43.65578399333771,-79.3871882557869));
		geoPoints.add(new GeoPoint(43.655792725940216,-79.38716277480125));
		geoPoints.add(new GeoPoint(43.655794666518375,-79.38714668154716));
		geoPoints.add(new GeoPoint(43.655803399119335,-79.38710913062096));
		geoPoints.add(new GeoPoint(43.65580630998603,-79.38707962632179));
		geoPoints.add(new GeoPoint(43.65581213171902,-79.3870460987091));
		geoPoints.add(new GeoPoint(43.65581795345145,-79.38702061772346));
		geoPoints.add(new GeoPoint(43.65582571576046,-79.38699379563332));
		geoPoints.add(new GeoPoint(43.655831537491565,-79.38696563243866));
		geoPoints.add(new GeoPoint(43.65583638893373,-79.38693344593048));
		geoPoints.add(new GeoPoint(43.655849002681464,-79.38688650727272));
		geoPoints.add(new GeoPoint(43.655859675850614,-79.38684090971947));
		geoPoints.add(new GeoPoint(43.65586355700253,-79.38681542873383));
		geoPoints.add(new GeoPoint(43.655871319305646,-79.38678324222565));
		geoPoints.add(new GeoPoint(43.65587325988129,-79.38676446676254));
		geoPoints.add(new GeoPoint(43.65587714103232,-79.38673228025436));
		geoPoints.add(new GeoPoint(43.655889754771536,-79.38670679926872));
		geoPoints.add(new GeoPoint(43.65589266563406,-79.38668131828308));
		geoPoints.add(new GeoPoint(43.65589654678387,-79.3866665661335));
		geoPoints.add(new GeoPoint(43.65589945764604,-79.38663974404335));
		geoPoints.add(new GeoPoint(43.65590430908271,-79.38660889863968));
		geoPoints.add(new GeoPoint(43.655908190231784,-79.38658207654953));
		geoPoints.add(new GeoPoint(43.65591401195487,-79.38655659556389));
		geoPoints.add(new GeoPoint(43.655923714825455,-79.38652575016022));
		geoPoints.add(new GeoPoint(43.65593341769449,-79.386485517025));
		geoPoints.add(new GeoPoint(43.6559363285549,-79.38646137714386));
		geoPoints.add(new GeoPoint(43.655949912568225,-79.38642248511314));
		geoPoints.add(new GeoPoint(43.65595670457375,-79.38638359308243));
		geoPoints.add(new GeoPoint(43.655967377723734,-79.3863245844841));
		geoPoints.add(new GeoPoint(43.655970288582466,-79.38629508018494));
		// Final point of the route. It lies about 831 m north and 485 m west of the first point,
		// roughly 960 m apart in a straight line. The list does not repeat the first point here,
		// so the path is open rather than a loop. The queried position in main is derived from
		// these exact coordinates.
		geoPoints.add(new GeoPoint(43.6559906645898,-79.3862065672875));
		
		// Returned to main with all 380 points in insertion order. Measured corner to corner, the
		// path is at least about 1.5 km long, which puts consecutive points roughly 4 m apart on
		// average. Individual steps range from under a metre to about 12 m.
		return geoPoints;
	}

}
