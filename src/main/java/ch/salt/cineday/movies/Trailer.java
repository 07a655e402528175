package ch.salt.cineday.movies;

import ch.salt.cineday.utilities.JsonData;

/**
 * Wraps the JSON of one trailer, plus an optional preview image URL that only the two-argument
 * constructor sets.
 */
public class Trailer extends JsonData {
    public Trailer(Object data) {
        super(data);
    }

    private String imageUrlString;

    public Trailer(Object data, String imageUrlString) {
        super(data);

        this.imageUrlString = imageUrlString;
    }

    public String getImageUrlString() {
        return imageUrlString;
    }

    public String getId() {
        return get("id");
    }

    /**
     * Builds the video request URL by inserting the trailer id.
     */
    public String getVideoUri() {
        return String.format("http://video.services.example/api/v1/video/%s.json?include=files,stream&access_token=YOUR_ACCESS_TOKEN", getId());
    }
}
