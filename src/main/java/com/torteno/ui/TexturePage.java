package com.torteno.ui;

/**
 * A texture page with the batch that draws from it and the root of the widgets drawn on it.
 */
public class TexturePage {
	private final MultiTexture textures;
	private final Batch batch;
	private Group root;

	/**
	 * size is the most sprites the batch sends to GL in one go.
	 */
	public TexturePage(MultiTexture textures, int size) {
		this.textures = textures;
		batch = new Batch(textures, size);
	}

	public MultiTexture getTextures() {
		return textures;
	}

	public void setRoot(Group root) {
		this.root = root;
	}

	public void resize(int width, int height) {
		batch.resize(width, height);
	}

	public void render() {
		if(root != null) {
			batch.begin();
			root.draw(batch);
			batch.end();
		}
	}

	public void dispose() {
		batch.dispose();
		textures.dispose();
	}
}
