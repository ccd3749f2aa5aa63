/*
 * Places 3D neuron models around a body element in an idx3d scene. updateSceneForDescription
 * forwards to draw3DsObjects. For a part ("p") or a joint ("j"), that method first counts the
 * Framstick model's neurons attached to the element. It then walks them again and imports one 3DS
 * model per neuron, chosen by the neuron's "d" property. Each model is taken out under the name
 * stored in the file, styled, re-added under a key built from the neuron index, and placed on a
 * circle around the element's position; other element types add nothing.
 */
package fred;

import favi.Tazo;

import idx3d.idx3d_3ds_Importer;
import idx3d.idx3d_Material;
import idx3d.idx3d_Math;
import idx3d.idx3d_Object;

import jGDK.Framstick;

/**
 * Builds on Tazo, whose fram, scene, details, markedS, markedS2 and licznikNeuronow fields are
 * read and written here.
 */
public class Tazo2 extends Tazo {
	/**
	 * Each of these fields is overwritten with the most recent model of its kind on every matching
	 * neuron, so after a call they hold only the last one of each kind.
	 */
	idx3d_Object neuron3dsG = null;
	idx3d_Object neuron3dsU = null;
	idx3d_Object neuron3dsT = null;
	idx3d_Object neuron3dsS = null;
	idx3d_Object neuron3dsbend = null;

	idx3d_Object neuron3dsM = null;

	/**
	 * The model is handed to the Tazo constructor unchanged.
	 */
	public Tazo2(Framstick model) {
		super(model);
	}

	/**
	 * All work is delegated to draw3DsObjects with the same arguments.
	 */
	@Override
	public void updateSceneForDescription(String type, int id, float posX, float posY, float posZ) {

		draw3DsObjects(type, id, posX, posY, posZ);

	}

	/**
	 * type selects which neuron property ("p" or "j") is matched against id, and posX/posY/posZ is
	 * the centre the neurons are arranged around.
	 */
	public void draw3DsObjects(String type, int id, float posX, float posY, float posZ) {

		float angle;
		idx3d_Object[] neuroniki;
		int numerekWliczniku;
		String typ = null;

		// The shared counter is reset so that counts from an earlier call do not inflate the array
		// size and the angle step.
		licznikNeuronow = 0;

		// Two passes are needed because the total count must be known before any angle can be
		// computed, since the step is 2π divided by it.
		if (type.equals("p")) {

			// ile neuronow na tej czesci
			for (int i = 0; i < fram.getNeuroCount(); i++) {
				if ((Integer) (fram.getNeuroProp(i, "p")) == id)
					licznikNeuronow++;
			}

			// If no neuron matches, the array is empty and the second loop never enters its body,
			// so the division by licznikNeuronow is never reached.
			neuroniki = new idx3d_Object[licznikNeuronow];
			for (int i = 0; i < licznikNeuronow; i++) {
				neuroniki[i] = null;
			}

			numerekWliczniku = 0;
			for (int i = 0; i < fram.getNeuroCount(); i++) {
				if ((Integer) (fram.getNeuroProp(i, "p")) == id) {
					// Neurons are spaced evenly by their order among the matches; with 4 neurons
					// the angles are 0, π/2, π and 3π/2.
					angle = numerekWliczniku * (float) (2. * Math.PI / licznikNeuronow);

					// The "d" property picks the model file, scale and orientation, and any value
					// not listed falls through to the neuro-U model.
					typ = (String) fram.getNeuroProp(i, "d");
					if (typ.equals("G")) {
						try {
							// The importer adds the file's objects to the shared scene, and a
							// failed import is only reported on standard output.
							new idx3d_3ds_Importer().importFromStream(
									ClassLoader.getSystemResourceAsStream("3DS/neuro-G.3ds"), scene);
						} catch (Exception _e) {
							System.out.println("Unable to download 3ds files!");
						}
						// The object is found by the name stored in the 3DS file ("cylinder" here)
						// and removed from that name at once. It returns to the scene below under
						// a per-neuron key, so the generic name never stays bound to a placed
						// neuron.
						neuron3dsG = scene.object("cylinder");
						scene.removeObject("cylinder");
						neuron3dsG.setMaterial(new idx3d_Material(0xeeeeee));
						neuron3dsG.scale(0.3f);
						// The object name uses the position among this element's neurons, while
						// the scene key below uses the model-wide neuron index i.
						neuron3dsG.name = "Neuron" + numerekWliczniku;
						neuroniki[numerekWliczniku] = neuron3dsG;
					} else if (typ.equals("@")) {
						try {
							new idx3d_3ds_Importer().importFromStream(
									ClassLoader.getSystemResourceAsStream("3DS/neuro-@.3ds"), scene);
						} catch (Exception _e) {
							System.out.println("Unable to download 3ds files!");
						}
						neuron3dsM = scene.object("line");
						scene.removeObject("line");
						neuron3dsM.setMaterial(new idx3d_Material(0xff0000));
						neuron3dsM.scale(0.3f);
						// This kind is turned a quarter turn through the second rotate argument,
						// while "T" models are turned through the third one instead.
						neuron3dsM.rotate(0, idx3d_Math.pi / 2, 0);
						neuron3dsM.name = "Neuron" + numerekWliczniku;
						neuroniki[numerekWliczniku] = neuron3dsM;
					} else if (typ.equals("T")) {
						try {
							new idx3d_3ds_Importer().importFromStream(
									ClassLoader.getSystemResourceAsStream("3DS/neuro-T.3ds"), scene);
						} catch (Exception _e) {
							System.out.println("Unable to download 3ds files!");
						}
						neuron3dsT = scene.object("closedline");
						scene.removeObject("closedline");
						neuron3dsT.setMaterial(new idx3d_Material(0x000000));
						neuron3dsT.scale(0.4f);
						neuron3dsT.rotate(0, 0, -idx3d_Math.pi / 2);
						neuron3dsT.name = "Neuron" + numerekWliczniku;
						neuroniki[numerekWliczniku] = neuron3dsT;
					} else if (typ.equals("S")) {
						try {
							new idx3d_3ds_Importer().importFromStream(
									ClassLoader.getSystemResourceAsStream("3DS/neuro-S.3ds"), scene);
						} catch (Exception _e) {
							System.out.println("Unable to download 3ds files!");
						}
						neuron3dsS = scene.object("closedline");
						scene.removeObject("closedline");
						neuron3dsS.setMaterial(new idx3d_Material(0xff5500));
						neuron3dsS.scale(0.5f);
						neuron3dsS.name = "Neuron" + numerekWliczniku;
						neuroniki[numerekWliczniku] = neuron3dsS;
					} else if (typ.equals("|")) {
						try {
							new idx3d_3ds_Importer().importFromStream(
									ClassLoader.getSystemResourceAsStream("3DS/neuro-bend.3ds"), scene);
						} catch (Exception _e) {
							System.out.println("Unable to download 3ds files!");
						}
						neuron3dsbend = scene.object("line");
						scene.removeObject("line");
						neuron3dsbend.setMaterial(new idx3d_Material(0xff0000));
						neuron3dsbend.scale(0.3f);
						neuron3dsbend.name = "Neuron" + numerekWliczniku;
						neuroniki[numerekWliczniku] = neuron3dsbend;
					} else {
						try {
							new idx3d_3ds_Importer().importFromStream(
									ClassLoader.getSystemResourceAsStream("3DS/neuro-U.3ds"), scene);
						} catch (Exception _e) {
							System.out.println("Unable to download 3ds files!");
						}

						neuron3dsU = scene.object("box");
						scene.removeObject("box");
						neuron3dsU.setMaterial(new idx3d_Material(0x0eeeee));
						neuron3dsU.scale(0.3f);
						neuron3dsU.name = "Neuron" + numerekWliczniku;
						neuroniki[numerekWliczniku] = neuron3dsU;
					}

					// The key "Neuron" + i + "__" uses the global neuron index, so neurons on
					// different parts and joints get distinct keys; the lookups that follow go
					// through this key.
					scene.addObject("Neuron" + i + "__", neuroniki[numerekWliczniku]);
					// For strongly selected neurons, the material set above is replaced, and
					// details chooses between markedS and markedS2.
					if (fram.elementStrongSelected("n", i)) {
						if (details == true)
							scene.object("Neuron" + i + "__").setMaterial(markedS);
						else
							scene.object("Neuron" + i + "__").setMaterial(markedS2);
					}

					// Mass is read from the part property "m" of element id, which is a part index
					// in this branch.
					float masa = ((Float) fram.getPartProp(id, "m")).floatValue();

					// promien okregu neuronow zalezy od masy czesci
					float r = 0.2f * (float) Math.pow(masa / 0.1f, 1f / 3f) / 3.0f + 0.2f;
					float newX = posX + (r * (float) Math.cos(angle));
					float newY = posY + (r * (float) Math.sin(angle));
					// The circle lies in the XY plane around the element centre, and every neuron
					// is also shifted by r toward negative Z.
					float newZ = posZ - r;

					scene.object("Neuron" + i + "__").setPos(newX, newY, newZ);

					numerekWliczniku++;
				}

			}

		} else if (type.equals("j")) {

			// ile neuronow na tym patyku
			for (int i = 0; i < fram.getNeuroCount(); i++) {
				if ((Integer) (fram.getNeuroProp(i, "j")) == id)
					licznikNeuronow++;
			}

			neuroniki = new idx3d_Object[licznikNeuronow];
			for (int i = 0; i < licznikNeuronow; i++) {
				neuroniki[i] = null;
			}

			numerekWliczniku = 0;
			for (int i = 0; i < fram.getNeuroCount(); i++) {
				if ((Integer) (fram.getNeuroProp(i, "j")) == id) {
					angle = numerekWliczniku * (float) (2. * Math.PI / licznikNeuronow);

					typ = (String) fram.getNeuroProp(i, "d");
					if (typ.equals("G")) {
						try {
							new idx3d_3ds_Importer().importFromStream(
									ClassLoader.getSystemResourceAsStream("3DS/neuro-G.3ds"), scene);
						} catch (Exception _e) {
							System.out.println("Unable to download 3ds files!");
						}
						neuron3dsG = scene.object("cylinder");
						scene.removeObject("cylinder");
						neuron3dsG.setMaterial(new idx3d_Material(0xeeeeee));
						neuron3dsG.scale(0.3f);
						neuron3dsG.name = "Neuron" + numerekWliczniku;
						neuroniki[numerekWliczniku] = neuron3dsG;
					} else if (typ.equals("@")) {
						try {
							new idx3d_3ds_Importer().importFromStream(
									ClassLoader.getSystemResourceAsStream("3DS/neuro-@.3ds"), scene);
						} catch (Exception _e) {
							System.out.println("Unable to download 3ds files!");
						}
						neuron3dsM = scene.object("line");
						scene.removeObject("line");
						neuron3dsM.setMaterial(new idx3d_Material(0xff0000));
						neuron3dsM.scale(0.3f);
						neuron3dsM.rotate(0, idx3d_Math.pi / 2, 0);
						neuron3dsM.name = "Neuron" + numerekWliczniku;
						neuroniki[numerekWliczniku] = neuron3dsM;
					} else if (typ.equals("T")) {
						try {
							new idx3d_3ds_Importer().importFromStream(
									ClassLoader.getSystemResourceAsStream("3DS/neuro-T.3ds"), scene);
						} catch (Exception _e) {
							System.out.println("Unable to download 3ds files!");
						}
						neuron3dsT = scene.object("closedline");
						scene.removeObject("closedline");
						neuron3dsT.setMaterial(new idx3d_Material(0x000000));
						neuron3dsT.scale(0.5f);
						neuron3dsT.rotate(0, 0, -idx3d_Math.pi / 2);
						neuron3dsT.name = "Neuron" + numerekWliczniku;
						neuroniki[numerekWliczniku] = neuron3dsT;
					} else if (typ.equals("S")) {
						try {
							new idx3d_3ds_Importer().importFromStream(
									ClassLoader.getSystemResourceAsStream("3DS/neuro-S.3ds"), scene);
						} catch (Exception _e) {
							System.out.println("Unable to download 3ds files!");
						}
						neuron3dsS = scene.object("closedline");
						scene.removeObject("closedline");
						neuron3dsS.setMaterial(new idx3d_Material(0xff5500));
						neuron3dsS.scale(0.5f);
						neuron3dsS.name = "Neuron" + numerekWliczniku;
						neuroniki[numerekWliczniku] = neuron3dsS;
					} else if (typ.equals("|")) {
						try {
							new idx3d_3ds_Importer().importFromStream(
									ClassLoader.getSystemResourceAsStream("3DS/neuro-bend.3ds"), scene);
						} catch (Exception _e) {
							System.out.println("Unable to download 3ds files!");
						}
						neuron3dsbend = scene.object("line");
						scene.removeObject("line");
						neuron3dsbend.setMaterial(new idx3d_Material(0xff0000));
						neuron3dsbend.scale(0.3f);
						neuron3dsbend.name = "Neuron" + numerekWliczniku;
						neuroniki[numerekWliczniku] = neuron3dsbend;
					} else {
						try {
							new idx3d_3ds_Importer().importFromStream(
									ClassLoader.getSystemResourceAsStream("3DS/neuro-U.3ds"), scene);
						} catch (Exception _e) {
							System.out.println("Unable to download 3ds files!");
						}

						neuron3dsU = scene.object("box");
						scene.removeObject("box");
						neuron3dsU.setMaterial(new idx3d_Material(0x0eeeee));
						neuron3dsU.scale(0.3f);
						neuron3dsU.name = "Neuron" + numerekWliczniku;
						neuroniki[numerekWliczniku] = neuron3dsU;
					}

					scene.addObject("Neuron" + i + "__", neuroniki[numerekWliczniku]);
					if (fram.elementStrongSelected("n", i)) {
						if (details == true)
							scene.object("Neuron" + i + "__").setMaterial(markedS);
						else
							scene.object("Neuron" + i + "__").setMaterial(markedS2);
					}

					// A fixed radius is used; with two neurons around (0,0,0) they land at (0.3,
					// 0, -0.3) and (-0.3, about 0, -0.3).
					float r = 0.3f;
					float newX = posX + (r * (float) Math.cos(angle));
					float newY = posY + (r * (float) Math.sin(angle));
					float newZ = posZ - r;

					scene.object("Neuron" + i + "__").setPos(newX, newY, newZ);

					// Only matching neurons advance this counter, so it always names the slot just
					// filled in neuroniki and stays below licznikNeuronow.
					numerekWliczniku++;
				}
			}
		}
	}

}
