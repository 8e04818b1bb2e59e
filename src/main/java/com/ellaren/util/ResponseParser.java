/*
 * Turns JSON responses from the server into app models and writes most of them to local storage
 * through CameraService and WhiteLabelService. The two camera parsers first ask CameraService to
 * delete stored cameras by factory through applyFactoryFilter, then add the newly parsed ones.
 * parseCompanySettings shares two static signup flags with readSignupValue and resets them before
 * reading fields. Most parsers catch any exception, report it through SentryLogger and return null
 * or what was gathered so far; parseDashboardSections has no catch and lets exceptions reach its
 * caller.
 */
package com.ellaren.util;

import android.app.Activity;
import android.content.Context;

import app.database.Repository.Comparison;
import com.ellaren.api.DeviceBrand;
import com.ellaren.data.CameraService;
import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.model.Camera2;
import com.ellaren.model.ChatGroup;
import com.ellaren.model.ContactSorter;
import com.ellaren.model.DashboardSection;
import com.ellaren.model.NameItem;
import com.ellaren.model.NamedItem;
import com.ellaren.model.NamedItem2;
import com.ellaren.model.User2;
import com.ellaren.model.Whitelabel;
import com.ellaren.utils.exceptions.SentryException;
import com.fasterxml.jackson.databind.JsonNode;
import common.device.FactoryChecker;

import java.util.ArrayList;
import java.util.HashSet;

@SuppressWarnings("WeakerAccess")
public class ResponseParser {

    /**
     * Reset by each parseCompanySettings call and set by readSignupValue, so they describe the
     * latest response.
     */
    static boolean phoneOnlySignup = true;
    static boolean signupFieldsRead;

    /**
     * Passes CameraService.deleteCameras two "factory" column names paired with the ZOWEE and
     * INTELBRAS_IC3 brand strings, plus one comparison: EQUALS when invalid is true, NOTEQUALS
     * when false. parseCameraList calls it with true and parseCameraData with false, each just
     * before adding its own cameras.
     */
    private static void applyFactoryFilter(Context context, boolean invalid) {
        Object[] values = new Object[] { DeviceBrand.INTELBRAS_IC3.toString(), DeviceBrand.ZOWEE.toString() };
        CameraService.deleteCameras(context, new String[]{
                "factory",
                "factory",
        }, values, new Comparison[]{
                invalid ? Comparison.EQUALS : Comparison.NOTEQUALS,
        });
    }

    /**
     * Each entry must have id, title, stream_name, Plan.slug, UserId, p2p_pass and p2p_login; a
     * missing one throws inside the loop, so the error is logged, nothing is deleted or stored,
     * and the cameras parsed before it are returned.
     */
    public static HashSet<Camera2> parseCameraList(Context context, JsonNode response) {
        HashSet<Camera2> cameras = new HashSet<>();
        try {
            int idCamera;
            String title;
            String streamName;
            String plan;
            boolean isOwned;
            User2 user = UserService.getUser(context);
            for (JsonNode json : response) {
                idCamera = json.get("id").asInt();
                title = json.get("title").asText();
                streamName = json.get("stream_name").asText();

                plan = json.get("Plan").get("slug").asText();
                int userId = json.get("UserId").asInt();
                // Owned only when a stored user exists and its record id equals the camera's
                // UserId; with no stored user no camera counts as owned.
                isOwned = user != null && user.getRecordId() == userId;
                String lastShot = "";
                if(json.has("lastShot") && json.get("lastShot") != null)
                    lastShot = json.get("lastShot").asText();

                Camera2 camera = new Camera2();
                camera.setId(idCamera);
                camera.setTitle(title);
                camera.setStreamName(streamName);
                camera.setP2pPass(json.get("p2p_pass").asText());
                camera.setP2pLogin(json.get("p2p_login").asText());
                // Every camera from this list is marked P2P, whatever the response says.
                camera.setP2p(true);
                camera.setPlanSlug(plan);
                camera.setOwnedByUser(isOwned);
                // cameras found by the device lookup are Intelbras ones
                if (FactoryChecker.findDevice(camera.getDeviceKey()) != null) {
                    camera.setFactory(DeviceBrand.INTELBRAS_IC3.toString());
                } else {
                    camera.setFactory(json.has("factory") ? json.get("factory").asText() : DeviceBrand.ZOWEE.toString());
                }
                // The city is not read from this list; -1 and an empty name fill it.
                camera.setCityId(-1);
                camera.setCityName("");
                camera.setLastShot(lastShot);
                cameras.add(camera);
            }

            // Runs even when the list is empty, so the deletion always precedes any insert; an
            // empty result then adds nothing.
            applyFactoryFilter(context, true);

            if (!cameras.isEmpty())
                CameraService.addCameras(context, new ArrayList<>(cameras));

        } catch (Exception e) {
            SentryLogger.logError(e);
        }
        return cameras;
    }

    /**
     * Merges the company settings into the stored Whitelabel, or a new one if none is stored,
     * saves it and returns it. id, name, slug, main_domain and disable_anom_signup are required,
     * and a missing one makes the call return null. Color strings default to "" and each has_* or
     * enable_* flag defaults to false when absent.
     */
    public static Whitelabel parseCompanySettings(Context context, JsonNode response) {
        Whitelabel whitelabel = null;
        try {
            whitelabel = WhiteLabelService.getWhiteLabel(context);
            if (whitelabel == null)
                whitelabel = new Whitelabel();
            whitelabel.setId(response.get("id").asInt());
            whitelabel.setName(response.get("name").asText());
            whitelabel.setSlug(response.get("slug").asText());
            whitelabel.setMainDomain(response.get("main_domain").asText());
            whitelabel.setDisableAnomSignup(response.get("disable_anom_signup").asBoolean());
            // This reset is what makes a response without signup_fields come out as exists false
            // and phone-only true.
            phoneOnlySignup = true;
            signupFieldsRead = false;
            // signup_phone is read as the phone field, so it never clears phoneOnlySignup. Any other
            // field that is present clears it. With only signup_phone present, both flags end up
            // true. If signup_cpf is also present, phoneOnlySignup ends up false.
            if (response.has("signup_fields")) {
                JsonNode signUpFields = response.get("signup_fields");
                whitelabel.setPhone(readSignupValue(signUpFields.get("signup_phone"), true));
                // A field absent from signup_fields is stored as "" and leaves both flags
                // unchanged.
                whitelabel.setRg(readSignupField(signUpFields.get("signup_rg")));
                whitelabel.setCpf(readSignupField(signUpFields.get("signup_cpf")));
                whitelabel.setCep(readSignupField(signUpFields.get("signup_cep")));
                whitelabel.setState(readSignupField(signUpFields.get("signup_state")));
                whitelabel.setCity(readSignupField(signUpFields.get("signup_city")));
                whitelabel.setNeighborhood(readSignupField(signUpFields.get("signup_neighborhood")));
                whitelabel.setStreet(readSignupField(signUpFields.get("signup_street")));
                whitelabel.setNumber(readSignupField(signUpFields.get("signup_number")));
                whitelabel.setComplement(readSignupField(signUpFields.get("signup_complement")));
                whitelabel.setSignupName(readSignupField(signUpFields.get("signup_name")));
            }
            // These flags reflect this response alone.
            whitelabel.setExists(signupFieldsRead);
            whitelabel.setOnlyPhoneSignUp(phoneOnlySignup);
            String colorPrimary = response.has("mobile_color_android") ? response.get("mobile_color_android").asText() : "";
            String colorHeader = response.has("mobile_header_android") ? response.get("mobile_header_android").asText() : "";
            String colorTop = response.has("login_top_android") ? response.get("login_top_android").asText() : "";
            whitelabel.setMobileColorPrimary(colorPrimary);
            whitelabel.setMobileHeader(colorHeader);
            whitelabel.setMobileLoginTop(colorTop);
            // has() is checked first, so an absent key gives false instead of dereferencing null.
            whitelabel.setChat(response.has("has_chat") && response.get("has_chat").asBoolean());
            whitelabel.setPanic(response.has("has_panic") && response.get("has_panic").asBoolean());
            whitelabel.setRegister(response.has("has_register") && response.get("has_register").asBoolean());
            whitelabel.setZowee(response.has("has_zowee") && response.get("has_zowee").asBoolean());
            whitelabel.setPersonalPanic(response.has("has_personal_panic") && response.get("has_personal_panic").asBoolean());
            whitelabel.setTermsOfUse(response.has("enable_terms_of_use") && response.get("enable_terms_of_use").asBoolean());
            // A failed save returns null even though the object was fully built, so callers only
            // get settings that were stored.
            if (!WhiteLabelService.addWhiteLabel(context, whitelabel))
                return null;
        } catch (Exception e) {
            SentryLogger.logError(e);
            return null;
        }

        return whitelabel;
    }


    private static String readSignupField(JsonNode node) {
        return readSignupValue(node, false);
    }

    /**
     * Returns "" for a missing node without touching the flags. For a present node it sets
     * signupFieldsRead and, unless isPhoneField, clears phoneOnlySignup, then returns
     * node.textValue(). A JSON null still counts as present, because Jackson gives a NullNode
     * rather than Java null; textValue() returns null for it, so the setter receives null.
     */
    private static String readSignupValue(JsonNode node, boolean isPhoneField) {

        if (node == null) {
            return "";
        }

        if (!isPhoneField)
            phoneOnlySignup = false;

        signupFieldsRead = true;

        return node.textValue();

    }

    /**
     * Returns false when the key is absent or explicitly null. Otherwise Jackson's asBoolean
     * applies: a boolean keeps its value, the text "true" gives true, a non-zero number gives
     * true. Any exception is logged and also gives false.
     */
    public static boolean readBoolean(JsonNode node, String key) {
        boolean result = false;
        if (node.has(key) && !node.get(key).isNull())
            try {
                result = node.get(key).asBoolean();
            } catch (Exception e) {
                SentryLogger.logError(e);
            }

        return result;
    }

    /**
     * Parses the camera list into stored cameras and lookup sets of countries, states and cities.
     * Entries lacking the District, City, State, Country chain are skipped. CameraConfig and the
     * fields read below are required; a missing one aborts the call, logging it and returning null
     * before anything is deleted or stored.
     */
    public static ContactSorter parseCameraData(Context context, JsonNode jsonNode) {

        try {
            HashSet<Camera2> cameras = new HashSet<>();
            HashSet<Camera2> privateCameras = new HashSet<>();
            HashSet<NameItem> countries = new HashSet<>();
            HashSet<NamedItem2> states = new HashSet<>();
            HashSet<NamedItem> cities = new HashSet<>();

            for (JsonNode camera : jsonNode) {
                if (!camera.has("District"))
                    continue;
                JsonNode district = camera.get("District");
                if (!district.has("City"))
                    continue;
                JsonNode city = district.get("City");
                if (!city.has("State"))
                    continue;
                JsonNode state = city.get("State");
                if (!state.has("Country"))
                    continue;
                JsonNode country = state.get("Country");
                JsonNode popular = camera.get("popular");
                JsonNode cameraConfig = camera.get("CameraConfig");


                int serverId = 0;
                // serverId is 0 when there is no Server object and -1 when Server has no id.
                if (camera.has("Server")) {
                    JsonNode server = camera.get("Server");
                    serverId = server.has("id") ? server.get("id").asInt() : -1;
                }

                String channels = "";

                if (camera.has("CameraChannel")) {
                    JsonNode cameraChannels = camera.get("CameraChannel");
                    for (JsonNode cameraChannel : cameraChannels) {
                        String id = cameraChannel.get("id").asText();
                        String name = cameraChannel.get("name").asText();
                        // Channels are packed as "id,name|" each; channels 3/Front and 4/Back give
                        // "3,Front|4,Back|", with a trailing bar.
                        channels += id + "," + name + "|";
                    }
                }

                boolean premium = false;
                if (camera.has("premium"))
                    premium = camera.get("premium").asBoolean();

                boolean isP2p = readBoolean(camera, "is_p2p");
                boolean mustInitialize = readBoolean(camera, "must_initialize");

                String streamUrl = "";
                if (camera.get("stream_url") != null) {
                    streamUrl = camera.get("stream_url").asText();
                }

                String webrtcData = "";
                if (camera.get("webrtc_data") != null) {
                    webrtcData = camera.get("webrtc_data").asText();
                }

                // get() returns null for an absent key, so this and the stream_url and webrtc_data
                // checks fall back to false or "".
                boolean isWebrtc = camera.get("is_webrtc") != null && camera.get("is_webrtc").asBoolean();

                // allow_embed is optional, but public, sound and camera_type in CameraConfig are
                // required.
                boolean allowEmbed = cameraConfig.get("allow_embed") != null && cameraConfig.get("allow_embed").asBoolean();
                boolean isPublic = cameraConfig.get("public").asBoolean();
                // verificando se o usuário é dono da câmera
                boolean isPrivate = false;
                // Owned means UserId resolves to a stored user; with a null context the lookup is
                // skipped and the camera counts as not owned.
                if (camera.has("UserId") && context != null) {
                    int userId = camera.get("UserId").asInt();
                    User2 user = UserService.getUserById(context, userId);
                    isPrivate = user != null;
                }

                // Restricted is the case that is neither owned nor public: public false with no
                // matching user gives restricted true.
                boolean restricted = !isPrivate && !isPublic;

                String p2pLogin = "";
                String p2pPass = "";
                String factory = "";
                if (camera.has("factory")) {
                    factory = camera.get("factory").asText();
                    // P2P credentials are read only when the upper-cased factory contains ZOWEE or
                    // INTELBRAS, and then p2p_login and p2p_pass must be present; other cameras
                    // keep empty credentials.
                    if (factory.toUpperCase().contains("ZOWEE")
                            || factory.toUpperCase().contains("INTELBRAS")) {
                        p2pLogin = camera.get("p2p_login").asText();
                        p2pPass = camera.get("p2p_pass").asText();
                    }
                }

                String lastShot = "";
                if(camera.has("lastShot") && camera.get("lastShot") != null)
                    lastShot = camera.get("lastShot").asText();

                Camera2 _camera = new Camera2();
                _camera.setId(camera.get("id").asInt());
                _camera.setTitle(camera.get("title").asText());
                _camera.setLatitude(camera.get("latitude").asText());
                _camera.setLongitude(camera.get("longitude").asText());
                _camera.setStatus(camera.get("status").asBoolean());
                _camera.setStreamName(camera.get("stream_name").asText());
                _camera.setViews(camera.get("views").asInt());
                _camera.setViewsMobile(camera.get("views_mobile").asInt());
                _camera.setDistrictName(district.get("name").asText());
                _camera.setCityId(city.get("id").asInt());
                _camera.setCityName(city.get("name").asText());
                _camera.setStateId(state.get("id").asInt());
                _camera.setStateName(state.get("name").asText());
                _camera.setCountryName(country.get("name").asText());
                _camera.setPlanSlug(camera.get("Plan").get("slug").asText());
                _camera.setPopular(popular != null && popular.asBoolean());
                _camera.setImage(null);
                _camera.setSound(cameraConfig.get("sound").asBoolean());
                _camera.setPublic(isPublic);
                _camera.setCameraType(cameraConfig.get("camera_type").asInt());
                _camera.setServerId(serverId);
                _camera.setChannels(channels);
                _camera.setPremium(premium);
                _camera.setP2p(isP2p);
                _camera.setMustInitialize(mustInitialize);
                _camera.setStreamUrl(streamUrl);
                _camera.setWebrtcData(webrtcData);
                _camera.setWebrtc(isWebrtc);
                _camera.setAllowEmbed(allowEmbed);
                _camera.setOwnedByUser(isPrivate);
                _camera.setFactory(factory);
                _camera.setP2pLogin(p2pLogin);
                _camera.setP2pPass(p2pPass);
                _camera.setRestricted(restricted);
                _camera.setLastShot(lastShot);

                _camera.setSelected(false);
                _camera.setPaused(false);
                _camera.setFavorite(false);

                // Only public cameras the user does not own go to the public set; owned and
                // restricted ones both go to privateCameras, which ContactSorter receives as its
                // first argument.
                if (!isPrivate && !restricted) {
                    cameras.add(_camera);
                } else {
                    privateCameras.add(_camera);
                }

                NameItem countryItem = new NameItem(country.get("name").asText());
                if (!countries.contains(countryItem)) {
                    countries.add(countryItem);
                }

                // Each city item holds its own id, its state's id and its name; repeats collapse
                // by set equality.
                NamedItem cityItem = new NamedItem(city.get("id").asInt(), state.get("id").asInt(), city.get("name").asText());
                if (!cities.contains(cityItem)) {
                    cities.add(cityItem);
                }

                NamedItem2 stateItem = new NamedItem2(state.get("id").asInt(), state.get("name").asText());
                if (!states.contains(stateItem)) {
                    states.add(stateItem);
                }
            }

            // Runs only after the whole list has parsed, so a failed parse leaves stored cameras
            // untouched; the public set is then added, followed by the private set.
            applyFactoryFilter(context, false);

            CameraService.addCameras(context, new ArrayList<>(cameras));
            CameraService.addCameras(context, new ArrayList<>(privateCameras));

            return new ContactSorter(privateCameras, cameras, countries, states, cities);
        } catch (Exception e) {
            SentryLogger.logError(e);
            return null;
        }
    }


    /**
     * response must be a JsonNode or the cast throws. There is no catch, so a missing title, type,
     * CameraDashboard or required camera field propagates to the caller.
     */
    public static ArrayList<DashboardSection> parseDashboardSections(Object response, Activity activity) {
        JsonNode jsonNode = (JsonNode) response;
        ArrayList<DashboardSection> sections = new ArrayList<>();
        for (JsonNode section : jsonNode) {
            DashboardSection _section = new DashboardSection();
            _section.setTitle(section.get("title").asText());
            _section.setType(section.get("type").asInt());

            ArrayList<Camera2> cameras = new ArrayList<>();
            for (JsonNode json : section.get("CameraDashboard")) {

                // Cameras whose factory text contains the ZOWEE or INTELBRAS_IC3 brand string are
                // left out of the dashboard.
                if (json.has("factory") && (json.get("factory").asText().toUpperCase().contains(DeviceBrand.ZOWEE.toString())
                        ||
                        json.get("factory").asText().toUpperCase().contains(DeviceBrand.INTELBRAS_IC3.toString()))) {
                    continue;
                }

                Camera2 camera = new Camera2();
                // Owned only when an activity is given, the entry has UserId and that id resolves
                // to a stored user.
                boolean isOwned = activity!=null&&json.has("UserId") && UserService.getUserById(activity, json.get("UserId").asInt()) != null;
                int idServer = 0;

                if(json.has("Server")){
                    JsonNode server = json.get("Server");
                    if(server.has("id")) {
                        idServer = server.get("id").asInt();
                    }
                }

                camera.setId(json.get("id").asInt());
                String plan = "";
                if(json.has("Plan")) {
                    JsonNode planNode = json.get("Plan");
                    if(planNode.has("slug")) {
                        plan = planNode.get("slug").asText();
                    }
                }
                // A camera without Plan.slug is reported as a warning with its id and skipped, so
                // the section still loads with its other cameras.
                if(plan.isEmpty()) {
                    SentryException throwable = new SentryException();
                    SentryLogger.captureWarning("Error to get plan, idCamera: " + camera.getId(), throwable);
                    continue;
                }
                camera.setPlanSlug(plan);
                camera.setTitle(json.get("title").asText());
                camera.setStreamName(json.get("stream_name").asText());
                // must_initialize is required here, unlike is_p2p, which defaults to false.
                camera.setMustInitialize(json.get("must_initialize").asBoolean());
                camera.setP2p(json.has("is_p2p") && json.get("is_p2p").asBoolean());
                String streamUrl = "";
                if(json.get("stream_url") != null) {
                    streamUrl = json.get("stream_url").asText();
                }
                String webrtcData = "";
                if(json.get("webrtc_data") != null) {
                    webrtcData = json.get("webrtc_data").asText();
                }
                boolean isWebrtc = json.get("is_webrtc") != null && json.get("is_webrtc").asBoolean();
                camera.setStreamUrl(streamUrl);
                camera.setWebrtcData(webrtcData);
                camera.setWebrtc(isWebrtc);
                camera.setOwnedByUser(isOwned);
                // Dashboard cameras get fixed coordinates instead of values from the response.
                camera.setLatitude("23.5489");
                camera.setLongitude("-46.6388");
                cameras.add(camera);
            }

            _section.setCameras(cameras);
            sections.add(_section);
        }
        return sections;
    }

    /**
     * Reads chat topics into ChatGroup items, each labeled with cameraTitle. A missing title or
     * firebase_topic becomes "", and entries whose id is absent or 0 are dropped. An exception is
     * logged and the topics collected so far are returned.
     */
    public static ArrayList<ChatGroup> parseTopics(Context context, JsonNode  jsonNode, int cameraId, String cameraTitle) {

        ArrayList<ChatGroup> topics = new ArrayList<>();

        try{

            for(JsonNode json: jsonNode){

                int id = 0;
                if(json.has("id")){
                    id = json.get("id").asInt();
                }

                String title = "";
                if(json.has("title")){
                    title = json.get("title").asText();
                }

                String topic = "";
                if(json.has("firebase_topic")){
                    topic = json.get("firebase_topic").asText();
                }

                if(id!=0){
                    topics.add(new ChatGroup(id, title, topic, cameraTitle));
                }
            }

        } catch(Exception e){
            SentryLogger.logError(e);
        }

        return topics;
    }

}
